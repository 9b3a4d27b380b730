/*
 * Loads remote images into ImageViews through Picasso, optionally with a placeholder and rounded
 * corners.
 */
package com.bridania.master.util;

import android.content.Context;
import android.widget.ImageView;

import com.bridania.master.view.RoundedCornersTransformation;
import com.squareup.picasso.Picasso;

public class ImageLoader {
	
	private static final String TAG = ImageLoader.class.getSimpleName();
	
	public static void loadImage(Context context, String imageUrl, ImageView imageView) {
		// A null or empty URL leaves the view untouched.
		if (imageUrl != null && !imageUrl.isEmpty()) {
			Picasso.with(context).load(imageUrl).into(imageView, null);
		}
	}
	
	public static void loadImageWithPlaceholder(Context context, String imageUrl, ImageView imageView, int resId) {
		// Both public variants share loadImageCore and differ only in the corner radius passed: 0
		// here, 15 for loadRoundedImage.
		loadImageCore(context, imageUrl, imageView, resId, 0);
	}

	public static void loadRoundedImage(Context context, String imageUrl, ImageView imageView, int resId) {
		loadImageCore(context, imageUrl, imageView, resId, 15);
	}

	private static void loadImageCore(Context context, String imageUrl, ImageView imageView, int resId, int cornerRadius) {
		// A single space also counts as missing. Any missing URL shows the resId drawable itself,
		// transformed the same way, instead of leaving the view unchanged.
		if ((imageUrl != null) && (!imageUrl.isEmpty()) && (!imageUrl.equalsIgnoreCase(" "))) {
			Picasso.with(context)
			 .load(imageUrl)
			 .placeholder(resId)
			 .transform(new RoundedCornersTransformation(cornerRadius))
			 .into(imageView, null);
		} else {
			Picasso loader = Picasso.with(context);
			loader.load(resId)
			 .transform(new RoundedCornersTransformation(cornerRadius))
			 .into(imageView, null);
		}
	}
}
