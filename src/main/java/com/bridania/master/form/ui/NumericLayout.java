/*
 * Single-line text layout limited to whole numbers. It switches to a numeric keyboard through
 * configureInputType and replaces isValidText, which the inherited isValid and focus listener both
 * call.
 */
package com.bridania.master.form.ui;

import android.content.Context;
import android.text.InputType;

import com.bridania.master.form.model.item.FormItem;
import com.bridania.master.form.model.item.NumericItem;

import java.util.regex.Pattern;

public final class NumericLayout extends SingleLineTextLayout {

    public NumericLayout(Context context, FormItem item) {
        super(context, item);
    }

    @Override
    public final void configureInputType() {
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    public final boolean isValidText(String text) {
        // The item must be a NumericItem; FormItemType.SingleLineNumeric deserializes into one.
        NumericItem numericItem = (NumericItem) item;

        if (item.isRequired()) {
            if (text.isEmpty()) {
                return false;
            }

            // Rejects text that is not a whole long, such as 12.5 or 9223372036854775808.
            try {
                Long.parseLong(text);
            } catch (Exception e) {
                return false;
            }

            // The range is checked before the pattern, so the text must pass both.
            if (!isInRange(numericItem, text)) {
                return false;
            }

            String pattern = numericItem.pattern;
            if (pattern != null && !Pattern.compile(pattern).matcher(text).matches()) {
                return false;
            }
        }

        return true;
    }

    /**
     * With minimum 10 and maximum 0, the text 5 fails and 1000 passes, because the maximum is
     * unset.
     */
    private static boolean isInRange(NumericItem numericItem, String text) {
        try {
            // A bound of 0 is unset and not checked
            long number = Long.parseLong(text);

            if (numericItem.maximum != 0 && number > numericItem.maximum) return false;
            if (numericItem.minimum != 0 && number < numericItem.minimum) return false;

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
