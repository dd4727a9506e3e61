package attrs;

import android.view.View;

import app.attr.AttrEntry;

import ui.phone.SkinHelper;

/**
 * A view's background from the skin: a color or a drawable.
 */
public class BackgroundAttr extends AttrEntry {

    @Override
    public void apply(View view) {
        int id = resolveId(view.getContext());
        if (id == 0) {
            return;
        }
        if ("color".equals(value)) {
            view.setBackgroundColor(SkinHelper.getColor(id));
        } else if ("drawable".equals(value)) {
            view.setBackground(SkinHelper.getDrawable(id));
        }
    }
}
