/*
 * Model that writes its fields into ContentValues for a named database table.
 */
package com.bridania.master.api;

import android.content.ContentValues;

public interface Persistable {
    ContentValues toContentValues(ContentValues contentValues);
    String getTableName();
}
