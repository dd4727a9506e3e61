/*
 * Tests the chat SDK's custom views under Robolectric, where the main looper is paused and time
 * only moves when idleFor advances it. The two wave tests read the first wave's phase before and
 * after idling and require it to grow by a multiple of its speed. The rounded-image test captures
 * the rectangle handed to drawRoundRect, and the pager test reads the scroll offset after a page
 * change.
 */
package cn.lorrolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.lorrolor.chatoperator.wave.JDWaveView;
import cn.lorrolor.chatoperator.wave.ShellWaveView;
import cn.lorrolor.newchatwindow.ChatActivity;
import cn.lorrolor.newchatwindow.ChatActivityTest;
import cn.lorrolor.newchatwindow.adapter.LorrolorUIRoundedImageView;
import cn.lorrolor.uiview.MyViewPager;

/** The chat SDK's own widgets: the waves keep moving, the rounded image draws its corners, the pager turns. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Advances the paused main looper's clock by ms milliseconds and runs every message, frame
     * callback and delayed post that falls due in that span.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The chat window's wave above the input bar moves on every 10 ms frame, not once per layout. */
    @Test
    public void theChatWindowsWaveMovesFrameAfterFrame() {
        ChatActivity chat = ChatActivityTest.open();
        JDWaveView wave = chat.chatOperator.waveView;
        float start = wave.waves[0].phase;
        idleFor(500);
        // At one frame per 10 ms, 500 ms allows about 50 advances. Requiring at least 40 leaves
        // slack for the first frame's delay, yet it still fails if the wave moved only once per
        // layout.
        assertTrue(wave.waves[0].phase - start >= 40 * wave.waves[0].speed);
    }

    /** A voice wave taken off the screen and put back (a panel shown again) moves again. */
    @Test
    public void aVoiceWaveMovesAgainWhenAttachedAgain() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        host.setContentView(frame);
        ShellWaveView wave = new ShellWaveView(host);
        frame.addView(wave, new ViewGroup.LayoutParams(300, 100));
        // The idles let the first attach start the animation and the detach stop it. The 50 ms
        // after re-adding gives the restarted animation a frame before the phase is sampled.
        idleFor(100);
        frame.removeView(wave);
        idleFor(100);
        frame.addView(wave, new ViewGroup.LayoutParams(300, 100));
        idleFor(50);
        float start = wave.waves[0].phase;
        idleFor(300);
        // Five speeds in 300 ms is a low bar: it only proves that frames run again after the
        // re-attach.
        assertTrue(wave.waves[0].phase - start >= 5 * wave.waves[0].speed);
    }

    /** A laid-out image switched to rounded corners draws them over its whole size, though the size stays. */
    @Test
    public void anImageSwitchedToRoundedCornersDrawsThem() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LorrolorUIRoundedImageView image = new LorrolorUIRoundedImageView(host);
        Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        image.setImageBitmap(red);
        host.setContentView(image, new ViewGroup.LayoutParams(100, 100));
        idleFor(50);
        // The type changes after the 100 by 100 layout, so the rounded drawing has to use the size
        // the view already has.
        image.setType(1);
        idleFor(50);
        final RectF[] drawn = new RectF[1];
        // Drawing straight into an overriding Canvas records the rectangle passed to
        // drawRoundRect. If that method is never called, drawn[0] stays null and the check fails.
        image.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                drawn[0] = rect;
            }
        });
        assertEquals(new RectF(0, 0, 100, 100), drawn[0]);
    }

    /** With swiping on (the default), choosing a page scrolls the pager to it. */
    @Test
    public void theSwitchablePagerScrollsToTheChosenPage() {
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyViewPager pager = new MyViewPager(host);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(host);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        host.setContentView(pager, new ViewGroup.LayoutParams(200, 100));
        idleFor(50);
        // With smooth scrolling off, the jump happens at once: page 1 starts one pager width in (1
        // × 200 = 200 px), so no idling is needed before reading getScrollX.
        pager.setCurrentItem(1, false);
        assertEquals(200, pager.getScrollX());
    }
}
