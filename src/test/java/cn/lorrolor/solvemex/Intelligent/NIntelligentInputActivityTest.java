/*
 * Checks that each tap on iv_switch flips the "isopen" flag in the private "intelligent_input"
 * preferences, starting from off.
 */
package cn.lorrolor.solvemex.Intelligent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrolor.xnchatui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NIntelligentInputActivityTest {

    @Test
    public void theSwitchIsKeptInThePreferences() {
        NIntelligentInputActivity page = Robolectric.buildActivity(NIntelligentInputActivity.class).setup().get();
        SharedPreferences prefs = page.getSharedPreferences("intelligent_input", Context.MODE_PRIVATE);
        // Reading with default false shows the flag starts off or absent. The final read uses
        // default true, so a missing key would fail rather than pass.
        assertFalse(prefs.getBoolean("isopen", false));
        page.findViewById(R.id.iv_switch).performClick();
        assertTrue(prefs.getBoolean("isopen", false));
        page.findViewById(R.id.iv_switch).performClick();
        assertFalse(prefs.getBoolean("isopen", true));
    }
}
