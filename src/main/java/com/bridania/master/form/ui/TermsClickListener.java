/*
 * Click handler that opens the URL of the holder's terms item through AppUtils.openUrl, using the
 * holder's context.
 */
package com.bridania.master.form.ui;

import android.view.View;

import com.bridania.master.util.AppUtils;

public final class TermsClickListener implements View.OnClickListener {

    final TermsHolder holder;
    public TermsClickListener(TermsHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        AppUtils.openUrl(holder.context, holder.terms.url);
    }
}
