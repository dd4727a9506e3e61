/*
 * Adds two picture messages to an opened chat window, taps the second, and builds
 * ShowPictureListActivity from the intent that the tap started. The viewer must page over every
 * type-12 message in the window's adapter. It must open on the tapped picture and label it with a
 * 1-based "position/total" text.
 */
package cn.lorrolor.picture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lorrolor.xnchatui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.lorrolor.newchatwindow.ChatActivity;
import cn.lorrolor.newchatwindow.ChatActivityTest;
import message.ChatMessage;

/** Viewing pictures: tapping a received picture opens the viewer on that picture among all of them. */
@RunWith(RobolectricTestRunner.class)
public class ShowPictureListActivityTest {

    /**
     * Type 12 with super type 2 makes a picture message; the URL and thumb path both derive from
     * the id, so each picture is distinct.
     */
    static ChatMessage picture(String id) {
        ChatMessage m = new ChatMessage();
        m.msgID = id;
        m.msgType = 12;
        m.superMsgType = 2;
        m.sourceUrl = "http://127.0.0.1:9/" + id + ".png";
        m.thumbPath = id + ".png";
        return m;
    }

    @Test
    public void tappedPictureOpensTheViewerOnIt() throws Exception {
        ChatActivity chat = ChatActivityTest.open();
        ChatActivityTest.show(chat, picture("p1"));
        ChatActivityTest.show(chat, picture("p2")).findViewById(R.id.riv_chatimage).performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(ShowPictureListActivity.class.getName(), viewer.getComponent().getClassName());

        ShowPictureListActivity activity = Robolectric.buildActivity(ShowPictureListActivity.class, viewer).setup().get();
        // The picture count comes from the adapter rather than being fixed at 2, so the
        // expectations hold whatever other pictures the window already shows.
        int pictures = 0;
        for (ChatMessage m : chat.messageAdapter.messages) {
            pictures += m.msgType == 12 ? 1 : 0;
        }
        assertEquals(pictures, activity.viewPager.getAdapter().getCount());
        // The tapped picture was added last, so with n pictures it sits at index n-1 and its label
        // reads n/n. With only these two, that is page 1 and "2/2".
        assertEquals(pictures - 1, activity.viewPager.getCurrentItem());
        assertEquals("p2", activity.pictures.get(pictures - 1).getMsgId());
        assertEquals(pictures + "/" + pictures,
                ((TextView) activity.findViewById(R.id.act_examinebigimage_tv_number)).getText().toString());
    }
}
