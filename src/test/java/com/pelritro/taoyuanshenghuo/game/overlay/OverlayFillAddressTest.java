/*
 * Drives the exchange page's address form through a GameHost that is started before and stopped
 * after each test. open() calls navigateExchange and taps the address button, then waits until
 * OverlayFillAddress is on top. Missing or malformed input must each get a refusal toast and leave
 * the server's user without an address, while a valid entry is stored. An address already on the
 * server must be shown with the confirm button gone and the phone field disabled.
 */
package com.pelritro.taoyuanshenghuo.game.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import com.pelritro.taoyuanshenghuo.R;

import org.cocos2dx.javascript.GameHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameStore;

/** The address form of the exchange page: its checks, and an address the server holds shown read-only. */
@RunWith(RobolectricTestRunner.class)
public class OverlayFillAddressTest {

    private GameHost host;

    @Before
    public void setUp() throws Exception {
        // A fresh host per test, so an address stored by one test cannot appear in the other.
        host = GameHost.start(false);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void nameAndAMainlandMobileNumberAreRequired() throws Exception {
        open();
        // Empty name, then empty phone, each with its own toast.
        submit("", "13812345678", "refused", "请填写收件人名字");
        submit("张三", "", "refused", "请填写手机号");
        // Each number breaks the rule differently: a wrong second digit, ten digits, twelve
        // digits, and a letter at the end.
        for (String phone : new String[]{"12812345678", "1381234567", "138123456789", "1381234567a"}) {
            submit("张三", phone, "refused", "请填写正确手机号");
        }
        // No refused submission may have stored anything on the server.
        assertNull(host.user().address);
        // Eleven digits starting 199 passes. The toast argument is null because storing goes
        // through the server, so the success toast is awaited below instead.
        submit("张三", "19912345678", "stored", null);
        host.await(() -> "地址提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // host.user() reads the server's record, so this checks what arrived there, not what is in
        // the form.
        assertEquals("19912345678", host.user().address.phone);
    }

    @Test
    public void anAddressOnTheServerShowsReadOnly() throws Exception {
        GameStore.Address a = new GameStore.Address();
        a.name = "李四";
        a.phone = "13900001111";
        a.city = "苏州";
        a.county = "姑苏区";
        a.detail = "平江路2号";
        // Set before open() so the form loads it when it appears.
        host.user().address = a;
        open();
        EditText name = host.view(R.id.etReceiver);
        // The fields fill in after the overlay shows, hence the wait on the name before reading
        // the others.
        host.await(() -> "李四".equals(name.getText().toString()));
        assertEquals("平江路2号", ((EditText) host.view(R.id.etAddress)).getText().toString());
        assertEquals(View.GONE, host.view(R.id.btnConfirm).getVisibility());
        assertFalse(host.view(R.id.etPhone).isEnabled());
    }

    private void open() throws Exception {
        // "{}" is an empty JSON argument to the game call.
        host.call("navigateExchange", "{}");
        host.view(R.id.btnAddr).performClick();
        // The form is ready only once the top overlay is OverlayFillAddress.
        host.await(() -> host.top() instanceof OverlayFillAddress);
    }

    /**
     * Fills the six fields in order, with a fixed province, city, county and street, then taps
     * confirm. expect only labels the assertion message, and a null toast skips the toast check.
     */
    private void submit(String name, String phone, String expect, String toast) {
        int[] ids = {R.id.etReceiver, R.id.etPhone, R.id.etProvince, R.id.etCity, R.id.etCounties, R.id.etAddress};
        String[] values = {name, phone, "江苏", "南京", "玄武区", "中山路3号"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) host.view(ids[i])).setText(values[i]);
        }
        host.view(R.id.btnConfirm).performClick();
        if (toast != null) {
            // The message carries the case and phone, so a failing loop iteration can be told
            // apart.
            assertEquals(expect + " " + phone, toast, ShadowToast.getTextOfLatestToast());
        }
    }
}
