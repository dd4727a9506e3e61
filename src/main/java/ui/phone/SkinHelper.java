/*
 * Reads colors and drawables through the shared SkinManager and switches skins by index.
 */
package ui.phone;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;

import app.chat.ChatSdk;
import app.lifecycle.PrefsHelper;
import skin.SkinManager;
import skinload.SkinLoadCallback;

public class SkinHelper {

    public static int getColor(int colorRes) {
        return SkinManager.getInstance().getColor(colorRes);
    }

    public static Drawable getDrawable(@DrawableRes int id) {
        // Returns null when no SkinManager instance exists instead of calling into it.
        return SkinManager.getInstance() == null ? null : SkinManager.getInstance().getDrawable(id);
    }

    public void applySkin(int skinIndex) {
        // Index 0 restores the default skin; any other index looks up its stored path, e.g. 2
        // reads key skin_2 from the packageName_preferences store.
        if (skinIndex == 0) {
            SkinManager.getInstance().restoreDefaultSkin();
        } else {
            String skinName = "skin_" + skinIndex;
            String path = new PrefsHelper(ChatSdk.appContext, ChatSdk.appContext.getPackageName() + "_preferences").getStringOrDefault(skinName, "");
            // A missing key gives an empty path, and the empty callback ignores start, success and
            // error alike.
            SkinManager.getInstance().loadSkin(path, new SkinLoadCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Resources resources) {

                }

                @Override
                public void onError(String s) {

                }
            });
        }
    }
}
