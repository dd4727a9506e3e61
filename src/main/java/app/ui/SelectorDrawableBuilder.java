/*
 * Builds a StateListDrawable from drawable resource ids through a fluent builder. create sets the
 * default image and the setters add state images. build resolves each id through SkinHelper, so
 * the images follow the current skin. An id of 0 means unset; checkedRes and focusedRes are set by
 * assigning the public fields directly.
 */
package app.ui;

import android.graphics.drawable.StateListDrawable;

import androidx.annotation.DrawableRes;

import ui.phone.SkinHelper;

public class SelectorDrawableBuilder {

    /**
     * 默认状态的图片资源
     */
    public int normalRes;
    /**
     * Each state id left at 0 keeps that state out of the built drawable.
     */
    public int pressedRes;
    public int selectedRes;
    public int checkedRes;
    public int focusedRes;

    public static SelectorDrawableBuilder create(@DrawableRes int normalRes){
        SelectorDrawableBuilder builder = new SelectorDrawableBuilder();
        builder.normalRes = normalRes;
        return builder;
    }

    public SelectorDrawableBuilder setPressedRes(@DrawableRes int pressedRes) {
        this.pressedRes = pressedRes;
        return this;
    }
    public SelectorDrawableBuilder setSelectedRes(@DrawableRes int selectedRes) {
        this.selectedRes = selectedRes;
        return this;
    }

    public StateListDrawable build() {
        // Without a default image there is nothing to fall back on, so null is returned.
        if (normalRes == 0) {
            return null;
        }
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so pressed beats selected, checked
        // and focused when several states hold at once.
        if (pressedRes != 0) {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                    SkinHelper.getDrawable(pressedRes));
        }
        if (selectedRes != 0) {
            stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                    SkinHelper.getDrawable(selectedRes));
        }
        if (checkedRes != 0) {
            stateListDrawable.addState(new int[]{android.R.attr.state_checked},
                    SkinHelper.getDrawable(checkedRes));
        }
        if (focusedRes != 0) {
            stateListDrawable.addState(new int[]{android.R.attr.state_focused},
                    SkinHelper.getDrawable(focusedRes));
        }
        // An empty state set matches every state, so it must come last; added earlier, it would
        // hide the entries after it.
        stateListDrawable.addState(new int[]{},
                SkinHelper.getDrawable(normalRes) );

        return stateListDrawable;
    }
}
