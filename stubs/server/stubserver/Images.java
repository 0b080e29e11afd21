// Part of the stand-in for the app's backend (not available): serves the stored photos at the
// paths the app GETs (/photo/<kind><key><size>.jpg, /_kepek/site<key>_t.jpg), and for a blurred
// key (Photo.kephomalyospath) a blurred copy.
package stubserver;

import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class Images {
	static final String[] PREFIXES = { "/photo/site", "/photo/user", "/photo/photo", "/photo/member", "/photo/dating", "/_kepek/site" };
	static final String[] SUFFIXES = { "_480x580.jpg", "_t.jpg", ".jpg" };

	static void register(final StubServer s) {
		StubServer.Get get = (path, query) -> {
			String key = key(path);
			Photo p = key == null ? null : s.store.photo(key);
			if (p == null)
				return null;
			return key.equals(p.keppath) ? p.bytes : blur(p.bytes);
		};
		s.onGet("/photo/", get);
		s.onGet("/_kepek/", get);
	}

	/** The photo key between the path's prefix and its size suffix, or null. */
	static String key(String path) {
		for (String prefix : PREFIXES)
			if (path.startsWith(prefix))
				for (String suffix : SUFFIXES)
					if (path.endsWith(suffix))
						return path.substring(prefix.length(), path.length() - suffix.length());
		return null;
	}

	static byte[] blur(byte[] bytes) throws Exception {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
		BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
		rgb.getGraphics().drawImage(img, 0, 0, null);
		float[] kernel = new float[15 * 15];
		Arrays.fill(kernel, 1f / kernel.length);
		BufferedImage out = new ConvolveOp(new Kernel(15, 15, kernel), ConvolveOp.EDGE_NO_OP, null).filter(rgb, null);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(out, "jpg", bos);
		return bos.toByteArray();
	}
}
