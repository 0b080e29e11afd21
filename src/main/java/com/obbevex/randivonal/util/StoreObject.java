/*
 * Saves one Java-serialized object to a private file in the app's internal storage and reads it
 * back. Failures show up only as stack traces. Reading returns null when the file is absent,
 * unreadable, or names a class that cannot be loaded.
 */
package com.obbevex.randivonal.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class StoreObject {
	
	public static void writeObjectToFile(Context context, Object object, String filename) {
		ObjectOutputStream out = null;
		try {
			FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(object);
			
			fos.getFD().sync();
			
		} catch (IOException exc) {
			exc.printStackTrace();
			
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
				}
		}
	}
	
	public static Object readObjectFromFile(Context context, String filename) {
		Object objRet = null;
		ObjectInputStream in = null;
		FileInputStream fis = null;
		
		try {
			fis = context.getApplicationContext().openFileInput(filename);
			in = new ObjectInputStream(fis);
			objRet = in.readObject();
		} catch (FileNotFoundException fnfe) {
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
		} finally {
			// Closing the object stream also closes the file stream under it. fis is closed on its
			// own only when the object stream failed to open, for example because of a corrupt
			// header.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			} else if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return objRet;
	}
}
