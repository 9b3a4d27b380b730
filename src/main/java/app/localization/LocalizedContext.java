/*
 * Wraps a context so that resource and layout-inflater requests go through localization wrappers.
 * getResources builds its resources wrapper once and reuses it; it picks FallbackResources when
 * LokaliseSDK.isAppCompatReady() is true and LocalizedResources otherwise. getSystemService
 * returns a single cached LayoutInflaterWrapper for the layout inflater service and passes every
 * other service name to the base context.
 */
package app.localization;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.LayoutInflater;

import co.ralverio.sdk.FallbackResources;
import co.ralverio.sdk.LocalizedResources;
import co.ralverio.sdk.LokaliseSDK;

/**
 * A wrapper for a context which supplies localized resources and a wrapping layout inflater.
 */
public final class LocalizedContext extends ContextWrapper {

    LayoutInflaterWrapper inflater;

    Resources localResources;

    public LocalizedContext(Context context) {
        super(context);
    }

    @Override
    public final Resources getResources() {
        // The wrapper type is decided on the first call only, so a later change in
        // isAppCompatReady() has no effect on this instance.
        if (localResources == null) {
            Resources appResources = super.getResources();
            if (LokaliseSDK.isAppCompatReady()) {
                localResources = new FallbackResources(getBaseContext(), appResources);
            }
            else {
                localResources = new LocalizedResources(getBaseContext(), appResources);
            }
        }

        return localResources;
    }

    @Override
    public final Object getSystemService(String name) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (inflater == null) {
                // The inflater comes from the base context, because LayoutInflater.from(this)
                // would call this method again and recurse without end.
                inflater = new LayoutInflaterWrapper(LayoutInflater.from(getBaseContext()), this, false);
            }
            return inflater;
        } else {
            return super.getSystemService(name);
        }
    }
}
