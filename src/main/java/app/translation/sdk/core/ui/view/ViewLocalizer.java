/*
 * Replaces an inflated view's text, hint and menu title with string resources. A TextView first
 * takes the string resources named by its XML text and hint attributes. Where none applies, a
 * value holding the marker "[%_lokalise_%]" has the marker removed, and the rest is looked up as a
 * string resource name in the app package. ListMenuItemView titles get the same marker lookup,
 * deferred with post. The view passed in is returned on every path.
 */
package app.translation.sdk.core.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.view.menu.ListMenuItemView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import co.ralverio.sdk.R;
import app.device.ReflectionUtils;

public final class ViewLocalizer {
	/**
	 * Checked once in the constructor, so the menu branch is skipped when the support
	 * ListMenuItemView class isn't available.
	 */
	private boolean listMenuItemSupported = false;
	private Context context;
	
	public ViewLocalizer(Context context) {
		this.context = context;
		this.listMenuItemSupported = ReflectionUtils.classExists("android.support.v7.view.menu.ListMenuItemView");
	}
	
	public final View localizeView(View view, Context c, AttributeSet attrs) {
		// Views tagged with 666 are left untouched
		if (view == null || view.getTag(666) == Boolean.TRUE) return view;

		TypedArray a = null;
		TypedArray b = null;
		
		int[] attrsArray = new int[] { android.R.attr.id, android.R.attr.text, android.R.attr.title };
		if (attrs != null)
			a = c.obtainStyledAttributes(attrs, attrsArray);

		if (view instanceof TextView) {
			TextView text = (TextView) view;
			
			int[] textAttrs = new int[] { android.R.attr.id, android.R.attr.text, android.R.attr.hint };

			if (attrs != null) b = c.obtainStyledAttributes(attrs, textAttrs);
			
			boolean textSet = false;
			boolean hintSet = false;
			
			if (b != null) {
				// Index 1 is android.R.attr.text within textAttrs and -1 means absent; only
				// resources of type "string" count, and the text is set only when it differs.
				int textRes = b.getResourceId(1, -1);
				if (textRes != -1 && "string".equals(c.getResources().getResourceTypeName(textRes))) {
					CharSequence text1 = c.getText(textRes);
					if (!text1.equals(text.getText())) text.setText(text1);
					textSet = true;
				}

				// Index 2 is android.R.attr.hint, handled the same way as the text.
				textRes = b.getResourceId(2, -1);
				if (textRes != -1 && "string".equals(c.getResources().getResourceTypeName(textRes))) {
					CharSequence text1 = c.getText(textRes);
					if (!text1.equals(text.getHint())) text.setHint(text1);
					hintSet = true;
				}
			}
			
			// E.g. a text of "[%_lokalise_%]app_name" becomes the string resource named app_name.
			if (!textSet) {
				CharSequence text1 = text.getText();
				if (text1 != null) {
					String str = text1.toString();
					if (str.contains("[%_lokalise_%]")) {
						str = str.replace("[%_lokalise_%]", "");
						int resId = c.getResources().getIdentifier(str, "string", c.getPackageName());
						text.setText(c.getText(resId));
					}
				}
			}

			if (!hintSet) {
				CharSequence text1 = text.getHint();
				if (text1 != null) {
					String str = text1.toString();
					if (str.contains("[%_lokalise_%]")) {
						str = str.replace("[%_lokalise_%]", "");
						int resId = c.getResources().getIdentifier(str, "string", c.getPackageName());
						text.setHint(c.getText(resId));
					}
				}
			}
			
			// TypedArrays are recycled here once their values have been read.
			if (b != null) b.recycle();
		}
		
		// Menu items tagged as preferences are skipped; others are tagged as menu items before the
		// title is rewritten.
		if (listMenuItemSupported && view instanceof ListMenuItemView
				&& view.getTag(R.id.lokalise_type_preference_id) != Boolean.TRUE) {
			view.setTag(R.id.lokalise_type_menu_id, Boolean.TRUE);
			
			final ListMenuItemView menuItemView = (ListMenuItemView) view;
			final Context context = c;
			
			// The title is read later from the view's message queue, after this method has
			// returned.
			menuItemView.post(new Runnable() {
				public void run() {
					CharSequence title = menuItemView.getItemData().getTitle();
					String text = title != null ? title.toString() : null;
					if (text != null) {
						if (text.contains("[%_lokalise_%]")) {
							text = text.replace("[%_lokalise_%]", "");
							int resId = context.getResources().getIdentifier(text, "string", context.getPackageName());
							text = context.getString(resId);
						}
					}
					// The title is set even without the marker, then to the original text or null.
					menuItemView.setTitle(text);
				}
			});
		}

		if (a != null) a.recycle();

		return view;
	}
}
