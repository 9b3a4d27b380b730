package com.bridania.master.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.bridania.master.R;

public final class DialogUtil {

	/**
	 * Replaces the specified dialog with a new, fresh dialog.
	 * @param content The desired content of the new dialog.
	 * @param dialog The old dialog.
	 * @param context The calling context.
	 * @return A new dialog.
	 */
	public static Dialog replaceDialog(View content, Dialog dialog, Context context) {
		// The old dialog is dismissed before its replacement is built. Callers must keep the
		// returned dialog, not the one they passed in.
		if (dialog != null) {
			dialog.dismiss();
		}

		dialog = new Dialog(context, R.style.Theme_Dialog_Backgroundless);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		// The back key does not dismiss the dialog, so the content must offer its own way to close
		// it.
		dialog.setCancelable(false);

		return dialog;
	}
}
