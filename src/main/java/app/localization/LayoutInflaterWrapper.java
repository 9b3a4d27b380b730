package app.localization;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import app.translation.sdk.core.ui.view.ViewLocalizer;

/**
 * Inflates as the original inflater does and passes each view it or a factory set on it creates
 * through ViewLocalizer, so texts and hints from string resources are read again through the
 * localized context.
 */
final class LayoutInflaterWrapper extends LayoutInflater {
    private static final String[] CLASS_PREFIXES = { "android.widget.", "android.webkit.", "android.app." };

    private final ViewLocalizer localizer;

    LayoutInflaterWrapper(LayoutInflater original, Context newContext, boolean cloned) {
        super(original, newContext);
        localizer = new ViewLocalizer(newContext);
        // A clone copies the factory of the wrapper it came from, which already localizes.
        if (!cloned && getFactory() != null) {
            super.setFactory2(new LocalizingFactory(getFactory()));
        }
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        return new LayoutInflaterWrapper(this, newContext, true);
    }

    @Override
    public void setFactory(Factory factory) {
        super.setFactory(new LocalizingFactory(factory));
    }

    @Override
    public void setFactory2(Factory2 factory) {
        super.setFactory2(new LocalizingFactory(factory));
    }

    /**
     * Views no factory made: framework class names are tried with the same prefixes as the
     * system inflater.
     */
    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        View view = null;
        for (String prefix : CLASS_PREFIXES) {
            try {
                view = createView(name, prefix, attrs);
                break;
            } catch (ClassNotFoundException e) {
                // try the next prefix
            }
        }
        if (view == null) {
            view = super.onCreateView(name, attrs);
        }
        return localizer.localizeView(view, getContext(), attrs);
    }

    private final class LocalizingFactory implements Factory2 {
        private final Factory factory;

        LocalizingFactory(Factory factory) {
            this.factory = factory;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            View view = factory instanceof Factory2 ? ((Factory2) factory).onCreateView(parent, name, context, attrs)
                    : factory.onCreateView(name, context, attrs);
            // The inflater makes a view of a full class name itself, past any localizing, so it is
            // made here.
            if (view == null && name.indexOf('.') != -1) {
                try {
                    view = createView(context, name, null, attrs);
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
            return localizer.localizeView(view, context, attrs);
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }
    }
}
