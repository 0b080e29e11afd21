/*
 * Abstract hook mapping an album name to its storage directory, supplied by subclasses.
 */
package com.obbevex.randivonal.util;

import java.io.File;

public abstract class AlbumStorageDirFactory {
	public abstract File getAlbumStorageDir(String albumName);
}
