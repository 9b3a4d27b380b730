package com.bridania.master.form.model.item;

import com.google.gson.annotations.SerializedName;

/**
 * Text input: label is the floating label, hint shows inside the focused field, and a required
 * value must match pattern when one is set.
 */
public class SingleLineTextItem extends BaseFormItem {

    @SerializedName("LabelText")
    public String label;

    @SerializedName("Placeholder")
    public String hint;

    @SerializedName("Lines")
    public int lines = 1;

    @SerializedName("Pattern")
    public String pattern;
}
