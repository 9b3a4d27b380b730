/*
 * Plain holder for one section's id and its input items, filled in by FormParser.
 */
package com.bridania.master.form.model;

import com.bridania.master.form.model.item.FormItem;

import java.util.ArrayList;

public final class FormSection {
    public String sectionId;
    public ArrayList<FormItem> items;
}
