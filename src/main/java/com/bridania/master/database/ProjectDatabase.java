package com.bridania.master.database;

import android.content.Context;

/**
 * Base of the per-project database files that DatabaseProvider can keep next to the app ones.
 */
public abstract class ProjectDatabase extends Database {

    protected ProjectDatabase(Context context, String name) {
        super(context, name);
    }
}
