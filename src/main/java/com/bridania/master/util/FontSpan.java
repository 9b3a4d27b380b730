package com.bridania.master.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A span to be used with {@code SpannableString}s; sets font based on {@link FontType} passed in.
 */
public final class FontSpan extends MetricAffectingSpan {

	private Typeface typeface;

	public FontSpan(Context context, FontType fontType) {
		// Resolved once per span and may be null if loading the font failed.
		typeface = fontType.getTypeface(context);
	}

	@Override
	public final void updateMeasureState(TextPaint p) {
		// Measuring and drawing must apply the same typeface and flags, or text is laid out at
		// widths that differ from what is drawn.
		p.setTypeface(typeface);
		p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public final void updateDrawState(TextPaint tp) {
		tp.setTypeface(typeface);
		tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

}
