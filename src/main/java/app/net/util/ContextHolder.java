/*
 * Wraps a Context in a mutable public field so it can be passed around and replaced.
 */
package app.net.util;

import android.content.Context;

public final class ContextHolder {
    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
