/*
 * Follows a message from a notification to the chat window under Robolectric. The SDK is set up
 * for the fixture's site and ChatManager posts a notification for a push intent carrying a
 * template id. The test then reads the single notification back from the shadow
 * NotificationManager. Its tap intent must target NtPushActivity, which forwards the same template
 * id to a ChatActivity start.
 */
package cn.lorrolor.newchatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import chat.ui.ChatManager;
import cn.lorrolor.ChatFixture;

@RunWith(RobolectricTestRunner.class)
public class NtPushActivityTest {

    /** A message notified while the chat is away: tapping the notification opens NtPushActivity, which opens the chat. */
    @Test
    public void aTappedNotificationOpensTheChatWindow() {
        Application application = RuntimeEnvironment.getApplication();
        app.chat2.ChatSdk.getInstance().initSdk(application, ChatFixture.SITE);
        Intent push = new Intent();
        // The template id travels on the push intent; the last checks expect this exact string on
        // the chat window's start intent.
        push.putExtra("templateId", ChatFixture.SITE + "_template_1000");
        ChatManager.getInstance().showNotification(push, "Agent 1", "Your order shipped", 1, "push-1");

        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // Sender and text are joined by a colon with no space, so "Agent 1" and "Your order
        // shipped" give "Agent 1:Your order shipped".
        assertEquals("Agent 1:Your order shipped", shadowOf(shown).getContentText().toString());
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NtPushActivity.class.getName(), tapped.getComponent().getClassName());

        NtPushActivity relay = ChatFixture.start(tapped);
        Intent chat = shadowOf(relay).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ChatFixture.SITE + "_template_1000", chat.getStringExtra("templateId"));
        // The relay only forwards: once it has started the chat it must be finishing.
        assertTrue(relay.isFinishing());
    }
}
