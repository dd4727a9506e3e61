/*
 * Drives the app the way the game's script does. Each test gets a fresh GameHost in setUp, calls
 * bridge functions through host.call, and checks the fragment or overlay on top, its views and
 * toasts. It also checks the answers sent back to the script and what the GameServer's store
 * recorded. host.await runs the main looper until server answers have posted back; checks made
 * right after a click rely on the click being handled on the main thread. tearDown stops the
 * server and resets the static state GameHost knows about, so tests do not share it.
 */
package org.cocos2dx.javascript.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelritro.taoyuanshenghuo.R;
import com.pelritro.taoyuanshenghuo.application.App;
import com.pelritro.taoyuanshenghuo.game.fragment.AboutFragment;
import com.pelritro.taoyuanshenghuo.game.fragment.FragmentInviteMoney;
import com.pelritro.taoyuanshenghuo.game.fragment.FragmentUnregistered;
import com.pelritro.taoyuanshenghuo.game.fragment.HomeProfile;
import com.pelritro.taoyuanshenghuo.game.fragment.active.FragmentActive;
import com.pelritro.taoyuanshenghuo.game.fragment.active.FragmentSign;
import com.pelritro.taoyuanshenghuo.game.fragment.active.OverlayYesterdayData;
import com.pelritro.taoyuanshenghuo.game.fragment.exchange.FragmentExchange;
import com.pelritro.taoyuanshenghuo.game.overlay.OverlayFillAddress;
import com.pelritro.taoyuanshenghuo.game.overlay.OverlayRedReward;
import com.pelritro.taoyuanshenghuo.game.overlay.OverlayRedVideo;
import com.pelritro.taoyuanshenghuo.game.overlay.OverlaySignRuler;
import com.pelritro.taoyuanshenghuo.game.overlay.OverlayReward;
import com.pelritro.taoyuanshenghuo.game.overlay.OverlaySponsor;
import com.pelritro.taoyuanshenghuo.support_tech.browser.BrowserManor;
import com.pelritro.taoyuanshenghuo.support_tech.browser.BrowserNoActionBar;

import org.cocos2dx.javascript.GameHost;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.List;
import java.util.Scanner;

import app.device2.DeviceInfo;
import helper.ShareHelper;
import gameserver.GameStore;

/** The game's script calling the app: each function family run to its result, on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventHandlerTest {

    private GameHost host;

    @Before
    public void setUp() throws Exception {
        host = GameHost.start(false);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void navigateExchangeShowsTheServersPrizesAndStoresAFilledAddress() throws Exception {
        host.call("navigateExchange", "{}");
        // No await is needed here because call idles the main looper after the function, so the
        // page is already on top.
        assertTrue(host.top() instanceof FragmentExchange);
        RecyclerView grid = host.view(R.id.rvItems);
        TextView balance = host.view(R.id.tvBalance);
        // Both counts matter: the adapter must hold the four prizes, and at least one row must be
        // laid out before a child is read.
        host.await(() -> grid.getAdapter().getItemCount() == 4 && grid.getChildCount() > 0);
        // Only the end of the balance text is checked; the full text is the failure message.
        assertTrue(balance.getText().toString(), balance.getText().toString().endsWith("1元"));
        assertEquals("纯棉毛巾", ((TextView) grid.getChildAt(0).findViewById(R.id.tvDesc)).getText().toString());
        assertEquals("5元", ((TextView) grid.getChildAt(0).findViewById(R.id.tvPrice)).getText().toString());

        host.view(R.id.btnAddr).performClick();
        host.await(() -> host.top() instanceof OverlayFillAddress);
        // The fields are given in fill's order, with the city left empty.
        fill("张三", "13812345678", "浙江", "", "西湖区", "文三路1号");
        host.view(R.id.btnConfirm).performClick();
        // Checked without await: the missing city is rejected on the click itself, before anything
        // is sent.
        assertEquals("请填写市", ShadowToast.getTextOfLatestToast());
        ((EditText) host.view(R.id.etCity)).setText("杭州");
        host.view(R.id.btnConfirm).performClick();
        // Only the second confirm, with the city filled in, submits; the success toast comes after
        // the server answers.
        host.await(() -> "地址提交成功".equals(ShadowToast.getTextOfLatestToast()));
        GameStore.Address stored = host.user().address;
        assertEquals("张三", stored.name);
        assertEquals("13812345678", stored.phone);
        assertEquals("杭州", stored.city);
        assertEquals("文三路1号", stored.detail);
    }

    @Test
    public void exchangeShowsABalanceOfSevenTenthsAsSuch() throws Exception {
        // 7000 gold is shown as " 0.7元", that is, divided by 10,000 with no trailing zero.
        host.user().gold = 7000;
        host.call("navigateExchange", "{}");
        RecyclerView grid = host.view(R.id.rvItems);
        TextView balance = host.view(R.id.tvBalance);
        host.await(() -> grid.getAdapter().getItemCount() == 4 && grid.getChildCount() > 0);
        assertTrue(balance.getText().toString(), balance.getText().toString().endsWith(" 0.7元"));
    }

    @Test
    public void exchangeChecksAddressThenBalanceThenStock() throws Exception {
        host.user().gold = 1000000;
        // Set to true before the page opens; the await below waits for the page to turn it back
        // off.
        FragmentExchange.Companion.setAddressFilled(true);
        host.call("navigateExchange", "{}");
        RecyclerView grid = host.view(R.id.rvItems);
        host.await(() -> grid.getChildCount() == 4 && !FragmentExchange.Companion.getAddressFilled());
        // First check: without an address, no prize gets any further.
        tapPrize(grid, 0, "请先填写收货地址再兑换实物哦~");
        // Set by hand so the later taps pass the address check.
        FragmentExchange.Companion.setAddressFilled(true);
        tapPrize(grid, 3, "红包余额不足，快去完成订单赚钱吧~");
        tapPrize(grid, 2, "暂时缺货，看看别的实物吧~");
        // Prize 0 tapped twice gives two different stock answers, pinned in this order.
        tapPrize(grid, 0, "该商品缺货中，请耐心等待~");
        tapPrize(grid, 0, "暂时缺货，看看别的实物吧~");
    }

    /**
     * Needs the holder at that position to be laid out, which the earlier await for four children
     * ensures; the toast is read straight after the click.
     */
    private static void tapPrize(RecyclerView grid, int position, String toast) {
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivExchange).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popupsShowTheirOverlaysAndAnswerTheScript() throws Exception {
        // The gold and red values reappear on the overlay as "+3" and "+2".
        host.call("popupCommonReward", "{\"gold\":3,\"red\":2}");
        assertTrue(host.top() instanceof OverlayReward);
        assertEquals("+3", ((TextView) host.view(R.id.tv_left)).getText().toString());
        assertEquals("+2", ((TextView) host.view(R.id.tv_right)).getText().toString());
        host.view(R.id.btn_withdraw).performClick();
        // One tap on withdraw answers both the popup, with success, and navigateWithdraw, with
        // callback.
        host.await(() -> host.answered("popupCommonReward", "success") && host.answered("navigateWithdraw", "callback"));

        host.call("popupRedReward", "{\"amount\":15000}");
        assertTrue(host.top() instanceof OverlayRedReward);
        // 15000 is shown as a text containing 1.5, the amount divided by 10,000.
        assertTrue(((TextView) host.view(R.id.tvAmount)).getText().toString().contains("1.5"));
        host.view(R.id.ivClose).performClick();
        // Closing the overlay answers the script with fail.
        host.await(() -> host.answered("popupRedReward", "fail"));

        // With lave at 0, the sponsor button answers with the used-up toast.
        host.call("popupSponsor", "{\"gold\":10,\"lave\":0}");
        assertTrue(host.top() instanceof OverlaySponsor);
        host.view(R.id.btnSponsor).performClick();
        assertEquals("今日赞助次数已用完", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videosCompleteAndGetSignSignsTheirEcpm() throws Exception {
        // The call itself returns an empty string; success reaches the script later, once the
        // video completes.
        assertEquals("", host.call("callNativeVideoWithEcpm", "{\"origin\":\"test\"}"));
        host.await(() -> host.answered("callNativeVideoWithEcpm", "success"));
        // The first getSign after the video signs an ecpm of 100 and the next one signs 0, so one
        // read uses the value up.
        assertEquals("{\"sign\":\"" + sign(100) + "\"}", host.call("getSign", "{}"));
        assertEquals("{\"sign\":\"" + sign(0) + "\"}", host.call("getSign", "{}"));

        // Setting ad.ecpm to 250 changes the ecpm the next video reports; the property is cleared
        // in finally.
        System.setProperty("ad.ecpm", "250");
        try {
            host.call("popupRedVideo", "{}");
            assertTrue(host.top() instanceof OverlayRedVideo);
            host.view(R.id.ivOpen).performClick();
            host.await(() -> host.answered("popupRedVideo", "success"));
            assertEquals("{\"sign\":\"" + sign(250) + "\"}", host.call("getSign", "{}"));
        } finally {
            System.clearProperty("ad.ecpm");
        }

        host.call("callVideoTask", "{\"taskId\":7,\"taskType\":\"daily\",\"origin\":\"task\"}");
        host.await(() -> host.answered("callVideoTask", "success"));
        // The server logs the task with the script's taskId and taskType and the kind adVideo.
        GameStore.TaskDone task = host.user().tasks.get(0);
        assertEquals("adVideo", task.kind);
        assertEquals(7, task.taskId);
        assertEquals("daily", task.type);
        host.call("callVideoTask", "{\"taskId\":8,\"taskType\":\"biz\",\"origin\":\"task\",\"from\":2}");
        host.await(() -> host.user().tasks.size() == 2);
        // The second call, with taskType biz and from 2, is logged as business.
        assertEquals("business", host.user().tasks.get(1).kind);
    }

    @Test
    public void navigatePrivacyAndWithdrawOpenTheServersPages() throws Exception {
        host.call("navigatePrivacy", "{}");
        assertTrue(host.top() instanceof BrowserManor);
        String url = shadowOf((WebView) host.view(R.id.webView)).getLastLoadedUrl();
        // The page URL is the server's base URL plus privacy.html, and it is fetched over HTTP to
        // prove the server serves it.
        assertEquals(host.server.url() + "privacy.html", url);
        try (Scanner page = new Scanner(new URL(url).openStream(), StandardCharsets.UTF_8.name())) {
            assertTrue(page.useDelimiter("\\A").next().contains("<title>隐私政策</title>"));
        }
        // the page finished: the title bar shows the page's title
        WebView web = (WebView) host.view(R.id.webView);
        // Robolectric's WebView loads nothing, so the finished-page callback is called by hand.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(web.getTitle(), ((TextView) host.view(R.id.tv_title)).getText().toString());

        host.call("navigateWithdraw", "{\"isToFiveHundred\":1,\"onlineTime\":30}");
        assertTrue(host.top() instanceof BrowserNoActionBar);
        // The call's JSON fields become the query string, in the order given.
        assertEquals(host.server.url() + "mall.html?isToFiveHundred=1&onlineTime=30",
                shadowOf((WebView) host.view(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void copyQQShareAndListDeviceInfo() throws Exception {
        host.call("copyQQToClipboard", "{\"qq\":\"123456\"}");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("官方QQ号已复制", ShadowToast.getTextOfLatestToast());

        host.call("callNativeShareMoments", "{}");
        // Checked without await: the share answers within call's idling.
        assertTrue(host.answered("callNativeShareMoments", "success"));
        List<String> shares = ShareHelper.instance.shares();
        // The newest share is the last one in the list.
        assertEquals("moment", shares.get(shares.size() - 1));

        JSONObject info = new JSONObject(host.call("listDeviceInfo", "{}"));
        // This is the same ANDROID_ID value that GameHost.start writes into secure settings.
        assertEquals("5f3a9c0d7e21b846", info.getString("deviceId"));
        assertEquals(DeviceInfo.appVersion, info.getString("appVersion"));
        assertEquals("android", info.getString("os"));
    }

    @Test
    public void navigatePunchSignsInOnTheServer() throws Exception {
        host.call("navigatePunch", "{}");
        assertTrue(host.top() instanceof FragmentSign);
        TextView days = host.view(R.id.tvSignDays);
        host.await(() -> days.getText().toString().equals("已连续签到0天"));
        host.view(R.id.btnCash).performClick();
        // A tap signs in for today, and the text gains the signed-today suffix.
        host.await(() -> days.getText().toString().equals("已连续签到1天（今日已签）"));
        assertTrue(host.user().signDays.contains(LocalDate.now()));
        host.view(R.id.btnCash).performClick();
        // A second tap on the same day only shows a toast.
        host.await(() -> "今日已签到".equals(ShadowToast.getTextOfLatestToast()));
        // the rules count the server's daily boosts, not the days in a row
        host.view(R.id.tvRule).performClick();
        host.await(() -> host.top() instanceof OverlaySignRuler);
        assertTrue(((TextView) host.view(R.id.tv_desc)).getText().toString().startsWith("1、每天使用3次全体加速"));
    }

    @Test
    public void navigatePagesShowTheServersData() throws Exception {
        int before = host.user().activeMinutes;
        host.call("navigateActiveWelfare", "{}");
        assertTrue(host.top() instanceof FragmentActive);
        TextView active = host.view(R.id.tvActive);
        // the minutes AppActivity had reported when the page was fetched: the chat SDK's retries run
        // the test clock on, so a minute more may be reported before the page shows
        host.await(() -> active.getText().length() > 0);
        String shown = active.getText().toString();
        assertTrue(shown, shown.matches("今日活跃：\\d+/30分钟"));
        // Pulls the number out of the text, so "今日活跃：3/30分钟" gives 3. The number must lie between
        // the minutes counted before the page opened and the server's current count.
        int minutes = Integer.parseInt(shown.replaceAll("今日活跃：(\\d+)/30分钟", "$1"));
        assertTrue(shown, minutes >= before && minutes <= host.user().activeMinutes);
        host.view(R.id.btnCash).performClick();
        // The minutes are under the 30 shown, so cashing out is refused at once.
        assertEquals("活跃时长不足，继续玩一会吧~", ShadowToast.getTextOfLatestToast());

        host.call("navigateInviteMoney", "{}");
        assertTrue(host.top() instanceof FragmentInviteMoney);
        TextView share = host.view(R.id.tvShareUrl);
        // The invite link ends with masterId set to this user's id.
        host.await(() -> share.getText().toString().endsWith("invite.html?masterId=" + App.userId()));

        host.call("navigateYesterdayWithdraw", "{}");
        assertTrue(host.top() instanceof OverlayYesterdayData);
        TextView desc = host.view(R.id.tvDesc);
        host.await(() -> desc.getText().toString().equals("昨日暂无收益"));

        host.call("navigateProfile", "{}");
        assertTrue(host.top() instanceof HomeProfile);
        assertEquals("ID：" + host.user().userId, ((TextView) host.view(R.id.tvUserId)).getText().toString());

        host.call("navigateAbout", "{}");
        assertTrue(host.top() instanceof AboutFragment);
        host.call("navigateUnregistered", "{\"qqGroup\":\"998877\"}");
        assertTrue(host.top() instanceof FragmentUnregistered);
        // The qqGroup value from the call appears on the page.
        assertTrue(((TextView) host.view(R.id.tvQqGroup)).getText().toString().contains("998877"));
    }

    @Test
    public void checkUpdateOpensTheDownloadOnlyForANewerVersion() throws Exception {
        host.call("checkUpdate", "{}");
        // First with the store's default version: there is no download, only a toast.
        host.await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        host.server.store.latestVersion = "9.0.0";
        host.call("checkUpdate", "{}");
        // peek leaves the intent in place; getNextStartedActivity below takes it.
        host.await(() -> shadowOf(host.activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // ACTION_VIEW opens the server's download page, with the new version in the query.
        assertEquals(host.server.url() + "download.html?version=9.0.0", view.getDataString());
    }

    @Test
    public void hitsAndReportsReachTheServersEventLog() throws Exception {
        host.call("hitPage", "{\"pageName\":\"farm\"}");
        host.call("withdrawReport", "{}");
        // Both reports are sent in the background, so the test waits for the store to hold two
        // events.
        host.await(() -> host.server.store.events.size() == 2);
        String events = "";
        for (String[] e : host.server.store.events) {
            // Each event's parts are joined by spaces, one event per line, so one contains check
            // covers all the parts of an event.
            events += String.join(" ", e) + "\n";
        }
        assertTrue(events, events.contains("dragon/hit page {\"page\":\"farm\"}"));
        assertTrue(events, events.contains("dragon/device withdrawal {\"deviceId\":\"" + DeviceInfo.deviceId + "\",\"type\":2}"));
    }

    @Test
    public void logoutClearCacheAndStaticAd() throws Exception {
        File cached = new File(host.activity.getCacheDir(), "old.tmp");
        assertTrue(cached.createNewFile());
        host.call("clearCache", "{}");
        // clearCache removes files under the activity's cache dir and confirms with a toast.
        assertFalse(cached.exists());
        assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());

        host.call("tokenExpired", "{}");
        // tokenExpired clears the user; a user is then set again so that logout has one to clear.
        assertNull(App.user());
        App.setUser("10001", "桃源玩家10001");
        host.call("logout", "{}");
        assertNull(App.user());

        FrameLayout content = host.activity.findViewById(android.R.id.content);
        int views = content.getChildCount();
        host.call("alertStaticAd", "{\"origin\":\"home\"}");
        // The static ad is one view added straight to the content frame, and closeStaticAd removes
        // it.
        assertEquals(views + 1, content.getChildCount());
        host.call("closeStaticAd", "{}");
        assertEquals(views, content.getChildCount());
    }

    @Test
    public void customerServiceOpensTheChatWindow() throws Exception {
        // Storage permissions are granted before the call, as on a device that had allowed them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.call("customerService", "{}");
        Intent chat = shadowOf(host.activity).getNextStartedActivity();
        // customerService starts ChatActivity directly, which is read from the next started
        // intent.
        assertEquals("cn.lorrolor.newchatwindow.ChatActivity", chat.getComponent().getClassName());
    }

    /**
     * Computes SHA-256 over "deviceId|value|key" in UTF-8 and returns it as 64 lowercase hex
     * digits. The key is the game.signKey property, or empty when the property is unset. For
     * example, a value of 100 hashes deviceId + "|100|" + key.
     */
    private static String sign(int value) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest((DeviceInfo.deviceId + "|" + value + "|" + System.getProperty("game.signKey", ""))
                .getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : d) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Sets the address form's six fields in order: receiver, phone, province, city, county and
     * address; values must hold at least six entries.
     */
    private void fill(String... values) {
        int[] ids = {R.id.etReceiver, R.id.etPhone, R.id.etProvince, R.id.etCity, R.id.etCounties, R.id.etAddress};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) host.view(ids[i])).setText(values[i]);
        }
    }
}
