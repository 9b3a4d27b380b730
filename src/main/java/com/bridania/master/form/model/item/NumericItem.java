/*
 * Adds bounds to a single-line text item; NumericLayout treats a bound of 0, which is also the
 * value when absent, as unset.
 */
package com.bridania.master.form.model.item;

import com.google.gson.annotations.SerializedName;

public final class NumericItem extends SingleLineTextItem {

    @SerializedName("Minimum")
    public long minimum;

    @SerializedName("Maximum")
    public long maximum;

}
