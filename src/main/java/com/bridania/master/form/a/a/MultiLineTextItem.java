package com.bridania.master.form.a.a;

/**
 * Adds no fields. MultiLineTextLayout casts its item to this class specifically.
 */
public final class MultiLineTextItem extends SingleLineTextItem {
}
