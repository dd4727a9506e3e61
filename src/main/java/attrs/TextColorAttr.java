/*
 * Sets a TextView's text color from the skin when the entry resolves to a non-zero id and its
 * value is "color"; anything else leaves the view unchanged.
 */
package attrs;

import android.view.View;
import android.widget.TextView;

import app.attr.AttrEntry;

import ui.phone.SkinHelper;

/**
 * A TextView's text color from the skin.
 */
public class TextColorAttr extends AttrEntry {

    @Override
    public void apply(View view) {
        int id = resolveId(view.getContext());
        if (id != 0 && view instanceof TextView && "color".equals(value)) {
            ((TextView) view).setTextColor(SkinHelper.getColor(id));
        }
    }
}
