/*
 * Gson-mapped fields common to the item models, exposed through the FormItem getters; subclasses
 * add fields for their own type.
 */
package com.bridania.master.form.model.item;

import com.bridania.master.form.FormItemType;
import com.google.gson.annotations.SerializedName;

public class BaseFormItem implements FormItem {

    @Override
    public final String getItemId() {
        return itemId;
    }

    @Override
    public final FormItemType getType() {
        return type;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final int getWidth() {
        return width;
    }

    @Override
    public final boolean isRequired() {
        return required;
    }

    @SerializedName("ItemId")
    public String itemId;

    /**
     * Gson matches this value against the FormItemType constant names.
     */
    @SerializedName("Type")
    private FormItemType type;

    @SerializedName("Name")
    private String name;

    /**
     * Stays at 100 when the JSON has no Width, since Gson runs the no-argument constructor;
     * layouts use it as a LinearLayout weight only when it is above 0.
     */
    @SerializedName("Width")
    public int width = 100;

    /**
     * False when absent, and an item that is not required passes every layout's validation.
     */
    @SerializedName("Required")
    public boolean required;
}
