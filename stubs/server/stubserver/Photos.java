// Part of the stand-in for the app's backend (not available): a member's own photos — the list
// (reg_fotok), changes and deletions (reg_fotok_tulajdonsagok, whose body names photos by their
// numeric ids and so is read with a pattern) and uploads (reg_foto). There is no moderation here:
// new photos are approved at once. The member's foto is the key of the photo marked valasztott.
package stubserver;

import static stubserver.StubServer.el;
import static stubserver.StubServer.reply;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Photos {

	static void register(final StubServer s) {
		final Store store = s.store;

		s.on("reg_fotok", r -> {
			Member m = r.member();
			if (m == null)
				return reply(el("hiba", StubServer.notLoggedIn()));
			StringBuilder sb = new StringBuilder("<kepek>");
			synchronized (store) {
				for (Photo p : m.photos)
					sb.append("<kep>").append(el("id", p.id)).append(el("aktiv", !p.aktivListed ? null : p.aktiv ? 1 : 0))
							.append(el("keppath", p.keppath)).append(el("valasztott", p.valasztott ? 1 : 0))
							.append(el("torolt", 0)).append(el("publikus", p.publikus ? 1 : 0)).append("</kep>");
			}
			return reply(sb.append("</kepek>").toString());
		});

		s.on("reg_fotok_tulajdonsagok", r -> {
			Member m = r.member();
			if (m == null)
				return reply(el("hiba", StubServer.notLoggedIn()));
			Matcher x = Pattern.compile("<(\\d+)>\\s*(\\w+)\\s*</\\1>").matcher(r.body);
			synchronized (store) {
				while (x.find()) {
					Photo p = null;
					for (Photo q : m.photos)
						if (q.id == Integer.parseInt(x.group(1)))
							p = q;
					if (p == null)
						continue;
					if (x.group(2).equals("torol"))
						m.photos.remove(p);
					else if (x.group(2).equals("elsodleges"))
						for (Photo q : m.photos)
							q.valasztott = q == p;
					else
						p.publikus = x.group(2).equals("pub");
				}
				if (m.foto() == null)
					for (Photo q : m.photos)
						if (q.aktiv) {
							q.valasztott = true;
							break;
						}
			}
			return reply(el("siker", 1));
		});

		s.on("reg_foto", r -> {
			Member m = r.member();
			if (m == null)
				return reply("<foto>" + el("e", StubServer.notLoggedIn()) + "</foto>");
			Integer poz = r.integer("randijoypoz");
			byte[] bytes = null;
			try {
				bytes = Base64.getMimeDecoder().decode(r.text("foto"));
			} catch (RuntimeException e) {
			}
			if (bytes == null || poz == null || poz < 1 || poz > 3 || ImageIO.read(new ByteArrayInputStream(bytes)) == null)
				return reply("<foto>" + el("e", "A kép nem tölthető fel.") + "</foto>");
			store.addPhoto(m, bytes, poz);
			return reply(el("siker", 1));
		});
	}
}
