/*
 * Copies a database file from the app's assets to the app's database path the first time it is
 * opened, then opens it read-only. The copy happens only when no file exists yet, so an existing
 * copy is never replaced by a newer asset.
 */
package com.obbevex.randivonal.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Opens a database shipped in the assets, copied to the app's database folder on first use. */
public class AssetDatabaseOpenHelper {
	private Context context;
	private String name;

	public AssetDatabaseOpenHelper(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public SQLiteDatabase openDatabase() {
		File dbFile = context.getDatabasePath(name);
		if (!dbFile.exists()) {
			try {
				copyDatabase(dbFile);
			} catch (IOException e) {
				// A failed copy becomes an unchecked exception, so callers need no IOException
				// handling.
				throw new RuntimeException("Error creating source database", e);
			}
		}
		return SQLiteDatabase.openDatabase(dbFile.getPath(), null,
				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	private void copyDatabase(File dbFile) throws IOException {
		// The database folder is created first, because FileOutputStream does not create parent
		// folders.
		dbFile.getParentFile().mkdirs();
		InputStream is = context.getAssets().open(name);
		OutputStream os = new FileOutputStream(dbFile);
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) > 0)
			os.write(buffer, 0, n);
		os.close();
		is.close();
	}
}
