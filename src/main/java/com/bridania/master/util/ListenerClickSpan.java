package com.bridania.master.util;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Chains a ClickableSpan to a OnClickListener
 */
public final class ListenerClickSpan extends ClickableSpan {
	private View.OnClickListener listener;

	/**
	 * @param listener An OnClickListener to call when a click is detected
	 */
	public ListenerClickSpan(View.OnClickListener listener) {
		this.listener = listener;
	}


	@Override
	public final void onClick(View view) {
		// The listener must be non-null. It receives the view in which the span was clicked.
		listener.onClick(view);
	}
}
