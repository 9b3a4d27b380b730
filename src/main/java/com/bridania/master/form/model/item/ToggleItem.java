/*
 * Model of an on/off item; defaultValue sets the toggle's starting state and text is its caption.
 */
package com.bridania.master.form.model.item;

import com.google.gson.annotations.SerializedName;

public final class ToggleItem extends BaseFormItem {

    @SerializedName("DefaultValue")
    public boolean defaultValue;

    @SerializedName("Text")
    public String text;
}
