/*
 * Extends TextView so layout XML can pick a tint color, choose where it applies (text, background,
 * compound drawables), pick a font code and upper-case the text. The two constructors that take
 * attributes read these once in applyStyleAttributes, outside the layout editor. Text that reaches
 * the overridden setText has each URLSpan replaced by a ClickableSpan that opens http and https
 * links in WebActivity and other URLs through an ACTION_VIEW intent. The override also installs
 * LinkMovementMethod so taps reach those spans. setCustomTypeface lets code change the font after
 * inflation.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.FontType;
import com.bridania.master.web.WebActivity;

/**
 * Custom TextView to allow for color/font selection in xml.
 */
public class FestTextView extends TextView {

    /**
     * Color filter mode applied to the compound drawables when applyColorToImage is set.
     */
    private PorterDuff.Mode tintMode = PorterDuff.Mode.MULTIPLY;

    /**
     * No attributes are read here, so a view built in code keeps plain TextView styling.
     */
    public FestTextView(Context context) {
        super(context);
    }

    public FestTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styling is skipped in the layout editor preview, so AppSettings and FontType are never
        // reached there.
        if (!isInEditMode()) applyStyleAttributes(context, attrs);
    }

    public FestTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) applyStyleAttributes(context, attrs);
    }

    private void applyStyleAttributes(Context context, AttributeSet attrs) {
        boolean applyColorText = false;
        boolean applyColorBackground = false;
        boolean applyColorImage = false;
        String tintColorStr = null;
        int tintColor;
        // Font code used when the typeface attribute is absent; it is passed to FontType.fromCode
        // below.
        int typeface = 8;

        boolean allCaps = false;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleable.FestTextView);
        int N = typedArray.getIndexCount();
        // Only attributes actually present in XML are visited, so every local above keeps its
        // default for an absent one.
        for (int i = 0; i < N; ++i) {
            int attr = typedArray.getIndex(i);
            if(attr == AppResources.Styleable.FestTextView_tintColor) {
                tintColorStr = typedArray.getString(AppResources.Styleable.FestView_tintColor);
            } else if(attr == AppResources.Styleable.FestTextView_applyColorToText) {
                applyColorText = typedArray.getBoolean(AppResources.Styleable.FestView_applyColorToText, false);
            } else if(attr == AppResources.Styleable.FestTextView_applyColorToBackground) {
                applyColorBackground = typedArray.getBoolean(AppResources.Styleable.FestView_applyColorToBackground, false);
            }else if(attr == AppResources.Styleable.FestTextView_typeface){
                typeface = typedArray.getInt(AppResources.Styleable.FestTextView_typeface, 8);
            }else if(attr == AppResources.Styleable.FestView_applyColorToImage){
                applyColorImage = typedArray.getBoolean(AppResources.Styleable.FestView_applyColorToImage, false);
            } else if(attr == AppResources.Styleable.FestTextView_allCaps){
                allCaps = typedArray.getBoolean(AppResources.Styleable.FestTextView_allCaps, false);
            }
        }
        // All needed values are already copied into locals, so the TypedArray can be recycled
        // before they are used.
        typedArray.recycle();

        // An XML string such as "#3366FF" is parsed by Color.parseColor, which throws
        // IllegalArgumentException on a bad string; without the attribute the configured primary
        // color is used.
        if(tintColorStr != null)
            tintColor = Color.parseColor(tintColorStr);
        else
            tintColor = AppSettings.getConfig().getPrimaryColor();

        // With allCaps the text becomes a plain upper-cased String; either way it is set again so
        // the setText override processes it.
        final CharSequence text = allCaps ? getText().toString().toUpperCase() : getText();
        if (text != null) {
            setText(text);
        }

        if (applyColorText) {
            setTextColor(tintColor);
        }
        if (applyColorBackground) {
            setBackgroundColor(tintColor);
        }

        // A code that fromCode does not map to a FontType returns null here, which leaves the
        // current typeface.
        FontType fontType = FontType.fromCode(typeface);
        if(fontType != null)
            setTypeface(fontType.getTypeface(context));

        // Only the drawables present at this point are tinted; drawables set later are not.
        if(applyColorImage) {
            Drawable[] drawables = getCompoundDrawables();
            for (int n = 0; n < drawables.length; ++n) {
                Drawable drawable = drawables[n];
                if (drawable != null) {
                    drawable.setColorFilter(tintColor, tintMode);
                }
            }
        }
    }

    /**
     * Links are found as URLSpans, for example those produced by Html.fromHtml; text without them
     * goes straight to TextView with its BufferType.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // override TextView to check for link tags, inject click listeners on them while preserving existing spans

        SpannableStringBuilder spannable = new SpannableStringBuilder(text == null ? "" : text);
        // The builder is a copy of the incoming text, so spans can be swapped without touching the
        // caller's object.
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);

        if(spans.length > 0) {

            for (URLSpan urlSpan : spans) {

                // link position info
                int start = spannable.getSpanStart(urlSpan);
                int end = spannable.getSpanEnd(urlSpan);

                // remove old span
                spannable.removeSpan(urlSpan);

                // inject new clickable span at link position
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {

                        String url = urlSpan.getURL();
                        // Web links stay inside the app through WebActivity; any other scheme,
                        // such as mailto: or tel:, is handed to whatever activity handles
                        // ACTION_VIEW.
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            Context context = view.getContext();
                            Intent intent = WebActivity.createIntent(FestTextView.this.getContext(), urlSpan.getURL(), null);
                            context.startActivity(intent);
                        } else {
                            Context context = view.getContext();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlSpan.getURL()));
                            context.startActivity(intent);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Keeps the link color set by ClickableSpan but drops the underline and
                        // draws the link in bold.
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                }, start, end, 33);

                // inject movement method to detect click
                setMovementMethod(LinkMovementMethod.getInstance());

                // override text
                setText(spannable);
            }

        } else {
            // no links; proceed normally
            super.setText(text, type);
        }
    }

    /**
     * fontType must not be null, since its getTypeface is called directly.
     */
    public void setCustomTypeface(FontType fontType) {
        setTypeface(fontType.getTypeface(getContext()));
    }
}
