/*
 * WebView subclass that can hold a callback whose interface declares no methods. The three
 * constructors pass straight through to WebView, so the view can be built in code or inflated from
 * XML, with or without a default style. Drawing is left to WebView.
 */
package com.bridania.master.profile;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ProfileWebView extends WebView {

	private ProfileWebViewCallback callback;

	public interface ProfileWebViewCallback {

	}

	public ProfileWebView(Context context) {
		super(context);
	}

	public ProfileWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProfileWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (callback != null) {
			getWidth();
			getHeight();
		}
	}

	/**
	 * Sets the callback for this webview
	 * @param callback The callback to set
	 */
	public void setCallback(ProfileWebViewCallback callback) {
		this.callback = callback;
	}

}
