/*
 * Read-only view of an item's common properties, used by the layouts and by FormLoader.toJson for
 * the item id.
 */
package com.bridania.master.form.model.item;

import com.bridania.master.form.FormItemType;

public interface FormItem {
    String getItemId();
    FormItemType getType();
    String getName();
    int getWidth();
    boolean isRequired();
}
