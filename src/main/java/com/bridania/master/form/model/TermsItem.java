package com.bridania.master.form.model;

import com.google.gson.annotations.SerializedName;

/**
 * A "TermsAndConditions" item: a label and a link text that opens url.
 */
public final class TermsItem {

    @SerializedName("LabelText")
    public String label;

    @SerializedName("LinkText")
    public String linkText;

    @SerializedName("Url")
    public String url;
}
