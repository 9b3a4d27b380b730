/*
 * Pairs a terms item with the context needed to act on it, and TermsClickListener reads both.
 */
package com.bridania.master.form.ui;

import android.content.Context;

import com.bridania.master.form.model.TermsItem;

public final class TermsHolder {
    public Context context;
    public TermsItem terms;

    public TermsHolder(Context context, TermsItem terms) {
        this.context = context;
        this.terms = terms;
    }
}
