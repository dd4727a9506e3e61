package cn.lorrolor.nsettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.lorrolor.xnchatui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.lorrolor.ChatFixture;
import input.guide.InputGuidePresenter;

@RunWith(RobolectricTestRunner.class)
public class NtSettingsActivityTest {

    /** The input-guide switch, then the window settings: the blue skin chosen and confirmed is kept as the theme. */
    @Test
    public void switchesAndASkinChosenAreKept() throws Exception {
        try (ChatFixture chat = new ChatFixture()) {
            SharedPreferences prefs = chat.application.getSharedPreferences(chat.application.getPackageName() + "_preferences", 0);
            ChatFixture.waitFor(() -> prefs.contains("skin_1"), 5000, "skins copied from the assets");
            NtSettingsActivity settings = ChatFixture.start(NtSettingsActivity.class);
            boolean guide = InputGuidePresenter.loadEnabled();
            settings.igSettingsLayout.performClick();
            assertEquals(!guide, InputGuidePresenter.loadEnabled());

            settings.findViewById(R.id.nt_rl_windowsettings).performClick();
            NtWindowSettings window = ChatFixture.start(shadowOf(settings).getNextStartedActivity());
            assertEquals("the default and blue.skin", 2, window.previewContainer.getChildCount());
            ThemeModelView blue = (ThemeModelView) window.previewContainer.getChildAt(1);
            ThemeModelView classic = (ThemeModelView) window.previewContainer.getChildAt(0);
            blue.previewLayout.performClick();
            assertEquals(R.drawable.nt_camera_select, shadowOf(blue.previewImage.getDrawable()).getCreatedFromResId());
            assertEquals(R.drawable.nt_camera_select_none, shadowOf(classic.previewImage.getDrawable()).getCreatedFromResId());
            window.findViewById(R.id.confirm).performClick();
            assertEquals(1, prefs.getInt("theme", 0));
        }
    }
}
