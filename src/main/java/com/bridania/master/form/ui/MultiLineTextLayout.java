/*
 * Renders a multi-line text item as an inflated label plus a text field, and checks the input.
 * createView inflates the view, sizes it by the item's width weight and sets its lines, label and
 * hint. It also installs a focus listener that validates the text whenever the field loses focus.
 * The input field is only assigned in createView, so getValue, setValue, isValid and showError
 * need createView to have run first.
 */
package com.bridania.master.form.ui;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.AppResources.IdRes;
import com.bridania.master.AppResources.LayoutIds;
import com.bridania.master.form.NativeFormTextInputEditText;
import com.bridania.master.form.model.item.FormItem;
import com.bridania.master.form.model.item.MultiLineTextItem;

import java.util.regex.Pattern;

public final class MultiLineTextLayout implements FormItemLayout {

    private MultiLineTextItem item;
    private Context context;
    NativeFormTextInputEditText input;

    public MultiLineTextLayout(Context context, FormItem item) {
        this.context = context;
        // Throws ClassCastException unless the item is a MultiLineTextItem.
        this.item = (MultiLineTextItem) item;
    }

    @Override
    public final View createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the caller adds the view to its container.
        View view = inflater.inflate(LayoutIds.form_multiline_edittext_layout, null);

        // Zero width plus a weight lets a horizontal LinearLayout split the space by item width;
        // for example, widths 30 and 70 get 30% and 70% of the row.
        if (item.width > 0) {
            LinearLayout.LayoutParams params;
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = 0;
            params.weight = item.width;
            view.setLayoutParams(params);
        }

        TextView label = (TextView) view.findViewById(IdRes.label);
        input = (NativeFormTextInputEditText) view.findViewById(IdRes.input);

        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setLines(item.lines);
        // With more than one line, single-line mode is turned off so the text can wrap onto the
        // extra lines.
        if (item.lines > 1) {
            input.setSingleLine(false);
        }

        String labelText = item.label;
        String inputText = item.hint;
        // A trailing asterisk in the label marks a required item.
        if (item.required) {
            labelText += "*";
        }
        label.setText(labelText);
        input.setHint(inputText);

        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                // Validation runs only when focus leaves the field, and the error is cleared when
                // the text passes.
                if (!hasFocus) {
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

    @Override
    public final boolean isValid() {
        String text = getValue();
        // An optional item is always valid, even when a pattern is set.
        if (item.required) {
            if (text.isEmpty()) {
                return false;
            }

            String pattern = item.pattern;
            if (pattern != null) {
                // matches() requires the whole text to fit the pattern: with [0-9]+, 123 passes
                // but 12a fails.
                return Pattern.compile(pattern).matcher(text).matches();
            }
        }

        return true;
    }

    @Override
    public final void showError() {
        // A non-null error, even an empty one, puts the field into its error state; setError(null)
        // in the focus listener clears it.
        input.setError("");
    }
}
