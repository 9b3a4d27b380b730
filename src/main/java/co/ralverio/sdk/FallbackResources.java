/*
 * Wraps a base Resources in VectorEnabledTintResources and sends its text, string, plural and
 * array lookups through a TranslationResolver that holds this object as its ResourceSource. The
 * resolver tries its translation store first. When the store has nothing, it calls back into the
 * getSystem methods here, which go to the superclass lookups. Those fallbacks call super, not this
 * class's overrides, because the overrides would send the lookup straight back to the resolver.
 * getConfiguration and the resource name lookups only defer to the superclass.
 */
package co.ralverio.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.widget.VectorEnabledTintResources;

/**
 * Routes lookups the same way as LocalizedResources, but is built on VectorEnabledTintResources.
 * Keep the overrides of the two classes matching.
 */
public final class FallbackResources extends VectorEnabledTintResources implements ResourceSource {
    /**
     * Created in the constructor and used by every text override; it holds this object in turn, so
     * the two refer to each other.
     */
    TranslationResolver resolver;

    public FallbackResources(Context context, Resources base) {
        super(context, base);

        // TranslationResolver's constructor only stores this reference, so nothing is looked up
        // through it before construction ends.
        this.resolver = new TranslationResolver(context, this);
    }

    @Override
    public String getString(int id) throws Resources.NotFoundException {
        return this.resolver.getString(id);
    }

    @Override
    public String getString(int id, Object... formatArgs) throws Resources.NotFoundException {
        return this.resolver.getString(id, formatArgs);
    }

    @Override
    public CharSequence getText(int id) throws Resources.NotFoundException {
        return this.resolver.getText(id);
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        // Gives def when the resolver's getText throws NotFoundException or returns null.
        return this.resolver.getTextOrDefault(id, def);
    }

    @Override
    public String getQuantityString(int id, int quantity) throws Resources.NotFoundException {
        return this.resolver.getQuantityString(id, quantity);
    }

    @Override
    public String getQuantityString(int id, int quantity, Object... formatArgs) throws Resources.NotFoundException {
        return this.resolver.getQuantityString(id, quantity, formatArgs);
    }

    @Override
    public CharSequence getQuantityText(int id, int quantity) throws Resources.NotFoundException {
        return this.resolver.getQuantityText(id, quantity);
    }

    @Override
    public String[] getStringArray(int id) throws Resources.NotFoundException {
        return this.resolver.getStringArray(id);
    }

    @Override
    public CharSequence[] getTextArray(int id) throws Resources.NotFoundException {
        // Answered from the resolver's String[], which a CharSequence[] return accepts because
        // Java arrays are covariant. Any styling is lost, since the resolver produces plain
        // strings.
        return this.resolver.getStringArray(id);
    }

    @Override
    public Configuration getConfiguration() {
        return super.getConfiguration();
    }

    @Override
    public String getResourceName(int resid) throws Resources.NotFoundException {
        return super.getResourceName(resid);
    }

    @Override
    public String getResourcePackageName(int resid) throws Resources.NotFoundException {
        return super.getResourcePackageName(resid);
    }

    @Override
    public String getResourceTypeName(int resid) throws Resources.NotFoundException {
        return super.getResourceTypeName(resid);
    }

    @Override
    public String getResourceEntryName(int resid) throws Resources.NotFoundException {
        return super.getResourceEntryName(resid);
    }

    /**
     * Fallback for the resolver's getStringArray when the store has no entry for the id.
     */
    @Override
    public String[] getSystemStringArray(int id) {
        return super.getStringArray(id);
    }

    /**
     * Fallback for the resolver's getText; calling this.getText here would go back into the
     * resolver.
     */
    @Override
    public CharSequence getSystemText(int id) throws Resources.NotFoundException {
        return super.getText(id);
    }

    @Override
    public CharSequence getSystemQuantityText(int id, int quantity) throws Resources.NotFoundException {
        return super.getQuantityText(id, quantity);
    }
}
