/*
 * Saves, loads and deletes bitmaps and files in app storage, swallowing errors and reporting them
 * only through return values or printed stack traces.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapStorage {

	private static final String TAG = BitmapStorage.class.getSimpleName();
	
	/**
	 * Writes a PNG to app-private storage under imageName, replacing any existing file. Returns
	 * false if opening or compressing fails.
	 */
	public static boolean saveBitmap(Context context, String imageName, Bitmap bitmap) {
        FileOutputStream fos = null;
		boolean success = false;
        try {
            fos = context.openFileOutput(imageName, Context.MODE_PRIVATE);
            // PNG ignores the quality argument; success reflects compress's own result, and any
            // exception from opening or writing leaves it false.
            success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
        } finally {
            closeQuietly(fos);
        }
        return success;
    }

	public static Bitmap loadBitmap(Context context, String imageName) {
		Bitmap b = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(imageName);
			// A missing file yields null, and data that BitmapFactory cannot decode also gives
			// null.
			b = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
		} finally {
			closeQuietly(fis);
		}

		return b;
	}

	private static void closeQuietly(InputStream fis) {
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	private static void closeQuietly(OutputStream fos) {
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void deleteFile(String filePath) {
		try {
			File file = new File(filePath);
			// File.delete reports failure by returning false, which is ignored here, so a missing
			// file is silently skipped.
			file.delete();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
	/**
	 * Deletes depth first: children go before their directory because File.delete cannot remove a
	 * non-empty directory.
	 */
	public static void deleteRecursively(File dir) {
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (File file : files) {
				deleteRecursively(file);
			}
		}
		dir.delete();
	}
}
