/*
 * Model of a drop-down choice: its label, placeholder and option texts. SingleSelectionLayout
 * inserts the placeholder into options at index 0.
 */
package com.bridania.master.form.model.item;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class SingleSelectionItem extends BaseFormItem {

    @SerializedName("LabelText")
    public String label;

    @SerializedName("Placeholder")
    public String placeholder;

    @SerializedName("Options")
    public List<String> options;
}
