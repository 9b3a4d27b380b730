/*
 * Maps each form item type name from the form JSON to the model class it is deserialized into and
 * the layout class that renders it. FormParser looks up a constant with valueOf on the item's Type
 * string and calls its deserializeJson. createLayout expects an item built by the same constant,
 * because each layout casts the item to its own model class.
 */
package com.bridania.master.form;

import android.content.Context;

import com.bridania.master.form.model.item.FormItem;
import com.bridania.master.form.model.item.MultiLineTextItem;
import com.bridania.master.form.model.item.NumericItem;
import com.bridania.master.form.model.item.SingleLineTextItem;
import com.bridania.master.form.model.item.SingleSelectionItem;
import com.bridania.master.form.model.item.ToggleItem;
import com.bridania.master.form.ui.FormItemLayout;
import com.bridania.master.form.ui.MultiLineTextLayout;
import com.bridania.master.form.ui.NumericLayout;
import com.bridania.master.form.ui.SingleLineTextLayout;
import com.bridania.master.form.ui.SingleSelectionLayout;
import com.bridania.master.form.ui.ToggleLayout;

public enum FormItemType {

    /**
     * Constant names are matched exactly, case included, against the JSON Type string, so renaming
     * one stops that type from parsing; Gson also maps the Type field of BaseFormItem to these
     * names.
     */
    SingleLineText {
        @Override
        public final FormItem deserializeJson(String json) {
            return JsonMapper.fromJson(json, SingleLineTextItem.class);
        }

        @Override
        public final FormItemLayout createLayout(Context context, FormItem item) {
            return new SingleLineTextLayout(context, item);
        }
    },

    MultiLineText {
        @Override
        public final FormItem deserializeJson(String json) {
            return JsonMapper.fromJson(json, MultiLineTextItem.class);
        }

        @Override
        public final FormItemLayout createLayout(Context context, FormItem item) {
            return new MultiLineTextLayout(context, item);
        }
    },

    /**
     * NumericItem extends SingleLineTextItem, and NumericLayout extends SingleLineTextLayout, so
     * the numeric item reuses the single-line text view and its cast.
     */
    SingleLineNumeric {
        @Override
        public final FormItem deserializeJson(String json) {
            return JsonMapper.fromJson(json, NumericItem.class);
        }

        @Override
        public final FormItemLayout createLayout(Context context, FormItem item) {
            return new NumericLayout(context, item);
        }
    },

    SingleSelection {
        @Override
        public final FormItem deserializeJson(String json) {
            return JsonMapper.fromJson(json, SingleSelectionItem.class);
        }

        @Override
        public final FormItemLayout createLayout(Context context, FormItem item) {
            return new SingleSelectionLayout(context, item);
        }
    },

    Toggle {
        @Override
        public final FormItem deserializeJson(String json) {
            return JsonMapper.fromJson(json, ToggleItem.class);
        }

        @Override
        public final FormItemLayout createLayout(Context context, FormItem item) {
            return new ToggleLayout(context, item);
        }
    },
    ;

    /**
     * Parses the JSON text of one item object into this constant's model class.
     */
    public abstract FormItem deserializeJson(String json);
    /**
     * Builds the layout for an item; the view itself is only made when createView is called on the
     * result.
     */
    public abstract FormItemLayout createLayout(Context context, FormItem item);
}
