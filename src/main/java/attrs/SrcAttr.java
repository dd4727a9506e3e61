/*
 * Sets an ImageView's drawable from the skin when the entry resolves to a non-zero id and its
 * value is "drawable"; anything else leaves the view unchanged.
 */
package attrs;

import android.view.View;
import android.widget.ImageView;

import app.attr.AttrEntry;

import ui.phone.SkinHelper;

/**
 * An ImageView's image from the skin.
 */
public class SrcAttr extends AttrEntry {

    @Override
    public void apply(View view) {
        int id = resolveId(view.getContext());
        if (id != 0 && view instanceof ImageView && "drawable".equals(value)) {
            ((ImageView) view).setImageDrawable(SkinHelper.getDrawable(id));
        }
    }
}
