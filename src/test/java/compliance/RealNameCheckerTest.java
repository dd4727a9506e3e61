/*
 * Exercises the real-name check with GameHost started so the verification overlay comes first. A
 * five-digit ID is refused by toast. An 18-character ID for a ten-year-old is accepted, with the
 * player recorded as a minor and an OverlayTips notice shown outside play hours. A further status
 * query adds another notice, and closing the time-limit notice finishes the activity. A second
 * test calls RealNameChecker directly on birthday strings and on 18- and 15-digit ID numbers.
 */
package compliance;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.pelritro.taoyuanshenghuo.R;
import com.pelritro.taoyuanshenghuo.application.App;
import com.pelritro.taoyuanshenghuo.game.overlay.OverlayRealnameVerified;
import com.pelritro.taoyuanshenghuo.game.overlay.OverlayTips;

import org.cocos2dx.javascript.GameHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

/** The real-name check before play: the server's status, the ID match, and the minors' play-time rule. */
@RunWith(RobolectricTestRunner.class)
public class RealNameCheckerTest {

    private GameHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void startAsksForTheRealNameAndHoldsAMinorToPlayHours() throws Exception {
        // a zone where it is not 20:00 now: outside the minors' play hours
        TimeZone.setDefault(TimeZone.getTimeZone(OffsetDateTime.now(ZoneOffset.UTC).getHour() == 20 ? "GMT+1" : "GMT"));
        // Started after the default zone is set, so the app's hour check sees that zone.
        host = GameHost.start(true);
        host.await(() -> host.top() instanceof OverlayRealnameVerified);
        // Five digits fits no ID length, so the form refuses it with a toast.
        submit("张三", "12345");
        host.await(() -> "身份证号码不正确".equals(ShadowToast.getTextOfLatestToast()));

        // A six-digit prefix, the birthday ten years ago as yyyyMMdd, and four more characters: 18
        // in all, for a holder aged ten.
        submit("张小明", "110105" + LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE) + "0011");
        host.await(() -> !(host.top() instanceof OverlayRealnameVerified));
        // Both the server's user and the app's flag now mark a minor.
        assertFalse(host.user().adult);
        assertFalse(App.isAdult());
        // Outside play hours a minor is shown OverlayTips; this one is kept as the limit notice to
        // close later.
        assertTrue(host.top() instanceof OverlayTips);
        Fragment limit = host.top();

        // the next query: the server knows a minor, who is shown the notice whatever the hour
        int notices = tips();
        RealNameChecker.INSTANCE.queryRealNameStatus(host.activity);
        host.await(() -> tips() == notices + 1);

        // closing the time-limit notice ends the game
        limit.requireView().findViewById(R.id.ivClose).performClick();
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void ageComesFromTheBirthdayInEitherIdLength() throws Exception {
        host = GameHost.start(false);
        DateTimeFormatter day = DateTimeFormatter.BASIC_ISO_DATE;
        // Adult from the 18th birthday itself; one day later the holder is still a minor.
        assertTrue(RealNameChecker.INSTANCE.isAdultBirthday(LocalDate.now().minusYears(18).format(day)));
        assertFalse(RealNameChecker.INSTANCE.isAdultBirthday(LocalDate.now().minusYears(18).plusDays(1).format(day)));
        // A six-digit birthday string is not taken as adult by isAdultBirthday.
        assertFalse(RealNameChecker.INSTANCE.isAdultBirthday("491231"));

        // An 18-character number born 1949 ending in X returns false and sets the app's adult
        // flag.
        assertFalse(RealNameChecker.INSTANCE.checkMinorTimeLimit("11010519491231002X", host.activity));
        assertTrue(App.isAdult());
        // a first-generation (15-digit) number holds a two-digit year of the 1900s
        assertFalse(RealNameChecker.INSTANCE.checkMinorTimeLimit("110105491231002", host.activity));
        assertTrue(App.isAdult());
    }

    /**
     * Fills both fields and taps submit; callers check the outcome with host.await.
     */
    private void submit(String name, String idNumber) {
        ((EditText) host.view(R.id.etName)).setText(name);
        ((EditText) host.view(R.id.etIdNumber)).setText(idNumber);
        host.view(R.id.btnSubmit).performClick();
    }

    /**
     * Counts every OverlayTips among the activity's fragments, not only the top one.
     */
    private int tips() {
        int n = 0;
        for (Fragment f : host.activity.getSupportFragmentManager().getFragments()) {
            n += f instanceof OverlayTips ? 1 : 0;
        }
        return n;
    }
}
