package cn.lorrolor.nsettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.lorrolor.xnchatui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.lorrolor.ChatFixture;
import cn.lorrolor.newchatwindow.ChatActivity;
import init.InitCallback;
import input.guide.InputGuidePresenter;
import ui.phone.SkinHelper;

@RunWith(RobolectricTestRunner.class)
public class NtSettingsActivityTest {

    /**
     * The input-guide switch, then the window settings: the blue skin chosen and confirmed is kept as the theme, and
     * the open chat window's input bar shows the skin's icon.
     */
    @Test
    public void switchesAndASkinChosenAreKept() throws Exception {
        try (ChatFixture chat = new ChatFixture()) {
            SharedPreferences prefs = chat.application.getSharedPreferences(chat.application.getPackageName() + "_preferences", 0);
            ChatFixture.waitFor(() -> prefs.contains("skin_1"), 5000, "skins copied from the assets");
            ChatActivity chatWindow = chat.launch(new InitCallback());
            assertEquals(R.drawable.nt_chat_btn_plus, shadowOf(chatWindow.chatOperator.plusButton.getDrawable()).getCreatedFromResId());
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
            // the skin loads in the background; the window reads its icons again when the choice is confirmed
            ChatFixture.waitFor(() -> plusIcon() != R.drawable.nt_chat_btn_plus, 5000, "blue skin loaded");
            window.findViewById(R.id.confirm).performClick();
            assertEquals(1, prefs.getInt("theme", 0));
            assertEquals(plusIcon(), shadowOf(chatWindow.chatOperator.plusButton.getDrawable()).getCreatedFromResId());
        }
    }

    /** The plus icon's resource as the skin library gives it (the skin's own when a skin that has one is applied). */
    private static int plusIcon() {
        return shadowOf(SkinHelper.getDrawable(R.drawable.nt_chat_btn_plus)).getCreatedFromResId();
    }
}
