package com.bridania.master.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.bridania.master.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Font type information for retriving a {@code Typeface} of a specific font
 */
public enum FontType {
	/**
	 * Codes must stay unique, because fromCode returns the first constant with a matching code.
	 */
	FEST_FONT_TTF(1, R.raw.fest_font_ttf), 
	FEST_FONT_OTF(2, R.raw.fest_font_otf),
	FEST_FONT_TTF_1(3, R.raw.fest_font_ttf_1),
	FEST_FONT_OTF_1(4, R.raw.fest_font_otf_1),
	FEST_FONT_TTF_2(5, R.raw.fest_font_ttf_2),
	FEST_FONT_OTF_2(6, R.raw.fest_font_otf_2),
	FEST_FONT_TTF_3(7, R.raw.fest_font_ttf_3),
	
	ROBOTO_REGULAR(8, R.raw.roboto_regular),
	ROBOTO_LIGHT(9, R.raw.roboto_light),
	ROBOTO_THIN(10, R.raw.roboto_thin),

	ROBOTO_CONDENSED(11, R.raw.roboto_condensed_regular),
	ROBOTO_CONDENSED_BOLD(12, R.raw.roboto_condensed_bold),
	ROBOTO_CONDENSED_LIGHT(13, R.raw.roboto_condensed_light),

	ROBOTO_CONDENSED_ITALIC(14, R.raw.roboto_condensed_italic),
	ROBOTO_BOLD(15, R.raw.roboto_bold),
	ROBOTO_MEDIUM(16, R.raw.roboto_medium);

	private static final String TAG = FontType.class.getSimpleName();
	/**
	 * Shared by all constants and looked up by resource id, not by code.
	 */
	private static LruCache<Integer, Typeface> typefaceCache = new LruCache<Integer, Typeface>(5);

	private final int code;
	private final int resId;

	/**
	 * @param code An integer code for identifying the font type
	 * @param resId The id of the raw resource
	 */
	FontType(int code, int resId) {
		this.code = code;
		this.resId = resId;
	}

	/**
	 * Pulls the chosen font type from raw resources, and stores a copy on the file system. This is then used to generate a
	 * {@link Typeface}. The {@link Typeface} will then get stored in a cache for future calls.
	 * 
	 * @param context A {@link Context} to get the resources from
	 * @return A {@link Typeface} object instantiated with the desired font
	 */
	public Typeface getTypeface(Context context) {
		Typeface tf = typefaceCache.get(resId);

		if (tf == null) {
			File file = new File(context.getCacheDir() + File.separator + resId + ".raw");
			// A file left by an earlier attempt is reused instead of being copied again.
			if (!file.exists()) {
				try {
					copyResourceToFile(context, file);
				} catch (IOException e) {
					Log.e(TAG, "Error copying font to file system.", e);
					file.delete();
					// A copy failure returns null and caches nothing, so the next call tries
					// again.
					return null;
				}
			}

			tf = Typeface.createFromFile(file);
			// The file is deleted as soon as the Typeface exists. Only the cached Typeface
			// outlives this call.
			file.delete();

			typefaceCache.put(resId, tf);
		}

		return tf;
	}

	/**
	 * Pulls the raw resource and writes it to a file.
	 * 
	 * @param context The {@link Context} to pull resources from
	 * @param file The {@link File} to write to
	 * @throws IOException thrown if an error occurs while reading or writing.
	 */
	private void copyResourceToFile(Context context, File file) throws IOException {
		InputStream is = context.getResources().openRawResource(resId);
		try {
			byte[] buffer = new byte[is.available()];
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			int read;

			try {
				while ((read = is.read(buffer)) > 0) {
					bos.write(buffer, 0, read);
				}
			} finally {
				// Both streams are closed even when a read or write throws.
				bos.close();
			}
		} finally {
			is.close();
		}
	}

	/**
	 * Get's the correct {@link FontType} based on the code.
	 * 
	 * @param code The code to search {@link FontType}'s for
	 * @return {@link FontType} matching the code specified. <BR />
	 *         Returns {@code null} if {@link FontType} code does not exist.
	 */
	public static FontType fromCode(int code) {
		FontType[] fontTypes = FontType.values();
		for (FontType type : fontTypes) {
			if (type.code == code) {
				return type;
			}
		}
		// Unknown codes give null, so callers must check the result.
		return null;
	}
}
