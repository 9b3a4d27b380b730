/*
 * Same fields as SingleLineTextItem; having its own class lets the cast in MultiLineTextLayout
 * succeed.
 */
package com.bridania.master.form.model.item;

public final class MultiLineTextItem extends SingleLineTextItem {
}
