package app.attr;

import android.content.Context;
import android.view.View;

/**
 * One skinnable attribute of a view (background, textColor, src), made by StyleRegistry.create
 * from a registered prototype: name is the attribute, key the resource's entry name, value its
 * type ("color" or "drawable"), priority the order in which entries of one view are applied.
 * apply sets the attribute from the current skin.
 */
public abstract class AttrEntry implements Cloneable {

    public String name;
    public int priority;
    public String key;
    public String value;

    /**
     * Sets this attribute on the view from the current skin.
     */
    public abstract void apply(View view);

    /**
     * The id of the resource this entry names in the app's package, or 0.
     */
    public final int resolveId(Context context) {
        if (context == null || key == null || value == null) {
            return 0;
        }
        return context.getResources().getIdentifier(key, value, context.getPackageName());
    }

    /**
     * A copy with the same fields, or null when the copy fails.
     */
    @Override
    public AttrEntry clone() {
        try {
            return (AttrEntry) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
