/*
 * Renders a single-line text item inside a TextInputLayout and validates it; NumericLayout extends
 * it. createView inflates the view, lets configureInputType choose the keyboard, and sets the
 * floating label from the item's label. It shows the item's hint only while the field has focus.
 * When focus leaves, isValid runs through the overridable isValidText and the field's error is set
 * or cleared. The input views are made in createView, so the other methods need it to have run
 * first.
 */
package com.bridania.master.form.ui;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridania.master.AppResources.IdRes;
import com.bridania.master.AppResources.LayoutIds;
import com.bridania.master.form.NativeFormTextInputEditText;
import com.bridania.master.form.model.item.FormItem;
import com.bridania.master.form.model.item.SingleLineTextItem;

import java.util.regex.Pattern;

public class SingleLineTextLayout implements FormItemLayout {

    private Context context;
    NativeFormTextInputEditText input;
    SingleLineTextItem item;
    private TextInputLayout inputLayout;

    public SingleLineTextLayout(Context context, FormItem item) {
        this.context = context;
        // Accepts a SingleLineTextItem or a subclass such as NumericItem; anything else throws
        // ClassCastException.
        this.item = (SingleLineTextItem) item;
    }

    @Override
    public final View createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutIds.form_edittext_layout, null);

        // Zero width plus a weight: in a horizontal LinearLayout, two items of width 50 share a
        // row equally.
        if (item.width > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = 0;
            params.weight = item.width;
            view.setLayoutParams(params);
        }

        input = (NativeFormTextInputEditText) view.findViewById(IdRes.input);

        // Called after input is assigned, because overrides set the input type on it.
        configureInputType();
        input.setLines(item.lines);
        // With more than one line, single-line mode is turned off so the text can wrap.
        if (item.lines > 1) {
            input.setSingleLine(false);
        }

        // This hint is for the floating label
        inputLayout = (TextInputLayout) view.findViewById(IdRes.input_layout);
        String hint = item.label;
        if (item.required) {
            // A trailing asterisk in the floating label marks a required item.
            hint += "*";
        }
        inputLayout.setHint(hint);

        // When the field is focused, show the hint.
        // When it loses focus, hide it.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    input.setHint(item.hint);
                } else {
                    input.setHint("");

                    // Losing focus also validates the text, then marks or clears the field's
                    // error.
                    if (!isValid()) {
                        showError();
                    } else {
                        input.setError(null);
                    }
                }
            }
        });

        view.setTag(item.itemId);

        return view;
    }

    /**
     * Hook for subclasses; it runs inside createView before the lines are set.
     */
    public void configureInputType() {
        input.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public final FormItem getItem() {
        return item;
    }

    @Override
    public final void setValue(String value) {
        input.setText(value);
    }

    @Override
    public final String getValue() {
        return input.getText().toString();
    }

    /**
     * Overridable check: an optional item passes whatever its pattern, and a required item's
     * pattern must match the entire text.
     */
    public boolean isValidText(String text) {
        if (item.required) {
            if (text.isEmpty()) {
                return false;
            }

            String pattern = item.pattern;
            if (pattern != null) {
                return Pattern.compile(pattern).matcher(text).matches();
            }
        }

        return true;
    }

    @Override
    public final boolean isValid() {
        // isValid is final, so subclasses can change validation only through isValidText.
        String text = getValue();
        return isValidText(text);
    }

    @Override
    public final void showError() {
        // An empty but non-null error puts the field into its error state; setError(null) clears
        // it.
        input.setError("");
    }
}
