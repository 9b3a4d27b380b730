package com.bridania.master.form.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "SubmitButton" item; text is the button label.
 */
public final class SubmitButton {

    @SerializedName("Text")
    public String text;
}
