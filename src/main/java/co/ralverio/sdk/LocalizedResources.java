/*
 * Builds a plain Resources over the context's assets, with the parent's display metrics and
 * configuration. It then answers text, string, plural and array lookups through a
 * TranslationResolver that uses this object as its ResourceSource. The resolver asks its
 * translation store first and falls back to the getSystem methods, which go to the Resources
 * superclass. Configuration and resource name queries stay with the superclass.
 */
package co.ralverio.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class LocalizedResources extends Resources implements ResourceSource {
    /**
     * Set once, in the private constructor, and read by every text override.
     */
    TranslationResolver resolver;

    /**
     * Reached only through the public constructor, which takes the assets from context and the
     * metrics and configuration from parentResources.
     */
    private LocalizedResources(AssetManager assets, DisplayMetrics metrics, Configuration config, Context context) {
        super(assets, metrics, config);
        this.resolver = new TranslationResolver(context, this);
    }

    public LocalizedResources(Context context, Resources parentResources) {
        // Format arguments are later formatted with the locale from this object's
        // getConfiguration, not from the parent's.
        this(context.getAssets(), parentResources.getDisplayMetrics(), parentResources.getConfiguration(), context);
    }

    @Override
    public String getString(int id) throws NotFoundException {
        return this.resolver.getString(id);
    }

    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        return this.resolver.getString(id, formatArgs);
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        return this.resolver.getText(id);
    }


    @Override
    public CharSequence getText(int id, CharSequence def) {
        // def is returned when the id is unknown or its resolved text is null.
        return this.resolver.getTextOrDefault(id, def);
    }

    @Override
    public String getQuantityString(int id, int quantity) throws NotFoundException {
        return this.resolver.getQuantityString(id, quantity);
    }

    @Override
    public String getQuantityString(int id, int quantity, Object... formatArgs) throws NotFoundException {
        // The plural form for quantity is picked first and then formatted. quantity is not added
        // to formatArgs, so a form that shows the number needs it passed again as an argument.
        return this.resolver.getQuantityString(id, quantity, formatArgs);
    }

    @Override
    public CharSequence getQuantityText(int id, int quantity) throws NotFoundException {
        // Starts from the system plural and replaces it with the store's form for this quantity's
        // category, or with its other form, when the store has the id.
        return this.resolver.getQuantityText(id, quantity);
    }

    @Override
    public String[] getStringArray(int id) throws NotFoundException {
        return this.resolver.getStringArray(id);
    }

    @Override
    public CharSequence[] getTextArray(int id) throws NotFoundException {
        // Styling is dropped, because the resolver returns plain strings.
        return this.resolver.getStringArray(id);
    }

    @Override
    public Configuration getConfiguration() {
        return super.getConfiguration();
    }

    @Override
    public String getResourceName(int resid) throws NotFoundException {
        return super.getResourceName(resid);
    }

    @Override
    public String getResourcePackageName(int resid) throws NotFoundException {
        return super.getResourcePackageName(resid);
    }

    @Override
    public String getResourceTypeName(int resid) throws NotFoundException {
        return super.getResourceTypeName(resid);
    }

    @Override
    public String getResourceEntryName(int resid) throws NotFoundException {
        return super.getResourceEntryName(resid);
    }

    @Override
    public String[] getSystemStringArray(int id) {
        // These call the superclass directly; going through this class's overrides would send the
        // fallbacks back into the resolver.
        return super.getStringArray(id);
    }

    @Override
    public CharSequence getSystemText(int id) throws NotFoundException {
        return super.getText(id);
    }

    @Override
    public CharSequence getSystemQuantityText(int id, int quantity) throws NotFoundException {
        return super.getQuantityText(id, quantity);
    }
}
