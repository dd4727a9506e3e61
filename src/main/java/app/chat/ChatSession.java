/*
 * Holds per-site chat session settings and device helpers: storage paths under the app's files
 * directory, network and device information, time formatting, checks on user ids and names, and
 * stored identifiers such as the machine id and trail data. Most helpers read ChatSdk.appContext,
 * so it must be set before a session is built or used. The machine id, the trail info and the
 * encryption flag that governs id and name checks are read through ImSessionManager's stored-value
 * calls, while the other settings live only in this object's fields. The fast-response cache maps
 * a key to SolveMexGroup lists through saveFastResponesList and getFastResponesList.
 */
package app.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import app.chat.solvemex.SolveMexGroup;
import im.conversation.ImSessionManager;
import logging.Logger;

import org.json.JSONObject;

/**
 *  聊天会话参数对象
 */
public class ChatSession implements Serializable {
    public Bitmap vistorPortrait;
    public Map<String, String> hyperdata;
    public Map<String, String> robotparams;
    public Map<String, String> extraparams;
    public String serverHeader;
    public String xfyunAppKey;
    public String customerId;
    public String vistor_url;
    public String templateId;
    public String templateName;
    public int forbiddend;
    public Bitmap waiterIcon;
    public String waiterIcon4KF;
    public String leaveMsgNotice;
    public String snapHtml;
    public String snapUrl;
    public String goodsDetailUrl;
    public int vistorIcon;
    public long serverTime_correct;
    public int unreadNum;
    public int functype;
    public String appVersion;
    public String path;
    public String picdir;
    public String picthumbdir;
    public String audiodir;
    public String videodir;
    public String filedir;
    /**
     * Stays -1 until checkNetState runs, then becomes 1 when connected and 0 when offline or on
     * error.
     */
    public int netStatus;
    public boolean isShowKFName;
    public int ulevel;
    public boolean initSuccess;
    public String toUser;
    public String toUserName;
    public String converId;
    public String phone;
    public int startConverModel;
    public boolean isDebug;
    public boolean isNIMOK;
    public String startPageUrl;
    public String startPageTitle;
    public volatile boolean isAvailableInviteEvaluate;
    public String trail_sid;
    public int historyDataMode;
    public boolean isLoadHistory;
    public boolean newchat;
    public long conversation_starttime;
    public int pageLevel;
    public String erpparam;
    public volatile String videoTaskId;
    public String kfSendMsg;
    public boolean showVisitorSendMsg;
    public boolean showWaiterMsgToVisitor;
    public String visitorSendMsg;
    public String accountName;
    public String jdSid;
    public String shopId;
    public String shopName;
    public String shopid;
    public int shopFlag;
    public String trailSignId;
    public boolean initListFinish;
    public Map<String, List<SolveMexGroup>> fastResponsesMap;

    /**
     * Requires ChatSdk.appContext, since path comes from its files directory; the storage paths
     * are only computed here, and createFileDirs can make them on disk.
     */
    public ChatSession() {
        serverHeader = "";
        xfyunAppKey = "YOUR_XFYUN_APP_KEY";
        customerId = "";
        templateId = "";
        templateName = "";
        forbiddend = 0;
        waiterIcon = null;
        leaveMsgNotice = null;
        vistorIcon = 0;
        serverTime_correct = 0;
        unreadNum = 1;
        functype = 0;
        appVersion = "3.0";
        path = ChatSdk.appContext.getFilesDir().getAbsolutePath();
        picdir = this.path + "/xnstorage/picture/source/";
        picthumbdir = this.path + "/xnstorage/picture/thumb/";
        audiodir = this.path + "/xnstorage/audio/";
        videodir = this.path + "/xnstorage/video/";
        filedir = this.path + "/xnstorage/file/";
        netStatus = -1;
        isShowKFName = true;
        initSuccess = false;
        toUser = "";
        toUserName = "";
        converId = "";
        phone = "";
        startConverModel = 0;
        isDebug = true;
        isNIMOK = false;
        startPageUrl = "";
        startPageTitle = "";
        isAvailableInviteEvaluate = true;
        trail_sid = "";
        isLoadHistory = false;
        trailSignId = "";
        initListFinish = false;
        pageLevel = 1;
        erpparam = "";
        kfSendMsg = "";
        showVisitorSendMsg = true;
        showWaiterMsgToVisitor = false;
        visitorSendMsg = "";
        accountName = "";
        jdSid = "";
        shopId = "";
        shopName = "";
        fastResponsesMap = new HashMap();
    }

    /**
     * Each formatter helper creates a new SimpleDateFormat per call, using the device's default
     * time zone and locale.
     */
    private String getDay(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(timeMillis));
    }

    public String getTimeWithYear(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timeMillis));
    }

    private String getYear(long timeMillis) {
        return new SimpleDateFormat("yyyy").format(new Date(timeMillis));
    }

    /**
     * Toasts must be shown from the main thread, so calls from other threads are posted to a
     * main-looper Handler; the posted code catches its own exceptions because the caller has
     * already returned.
     */
    private void showToast(final String str) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ChatSdk.appContext, str, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(ChatSdk.appContext, str, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Accepts only a non-empty string with at least one underscore and nothing but ASCII letters,
     * digits and underscores: "abc_12" passes, "abc12" fails for lacking an underscore, and
     * "ab-c_1" fails on the dash.
     */
    public boolean checkAppid(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        if (!str.contains("_")) {
            return false;
        }
        return str.matches("[a-zA-Z0-9_]*");
    }

    public boolean checkNetState() {
        boolean connected = false;
        try {
            // "connectivity" names the ConnectivityManager service; a null active network means no
            // connection.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) ChatSdk.appContext.getSystemService("connectivity")).getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                connected = true;
            }
            if (connected) {
                this.netStatus = 1;
            } else {
                this.netStatus = 0;
            }
            return connected;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure counts as offline.
            this.netStatus = 0;
            return false;
        }
    }

    /**
     * Allows ASCII letters, digits, a CJK ideograph range and the characters @ . _ -; an empty
     * string also matches, because the pattern uses *.
     */
    public boolean checkUserName(String str) {
        return str.matches("[a-zA-Z0-9_一-龥@._-]*");
    }

    /**
     * Same as checkUserName without the CJK range; an empty string also matches.
     */
    public boolean checkUserid(String str) {
        return str.matches("[a-zA-Z0-9_@.-]*");
    }

    /**
     * Builds lbs with empty country, province and city, terminal with dv Phone and tml Android
     * App, and source with source android and an empty keyword; on a JSON error the partly filled
     * object is still returned.
     */
    public JSONObject createDefaultTrailInfo() {
        JSONObject trailInfo = new JSONObject();
        JSONObject terminal = new JSONObject();
        JSONObject lbs = new JSONObject();
        JSONObject source = new JSONObject();
        try {
            lbs.put("country", "");
            lbs.put("province", "");
            lbs.put("city", "");
            trailInfo.put("lbs", lbs);
            terminal.put("dv", "Phone");
            terminal.put("tml", "Android App");
            trailInfo.put("terminal", terminal);
            source.put("source", "android");
            source.put("keyword", "");
            trailInfo.put("source", source);
            Logger.withTag("轨迹信息").info("创建默认轨迹信息: " + trailInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trailInfo;
    }

    /**
     * Creates each listed directory that does not yet exist, including any missing parents.
     */
    public void createFileDirs(String... dirs) {
        for (String str : dirs) {
            File file = new File(str);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    public String getAppName() {
        try {
            Context context = ChatSdk.appContext;
            // Resolves the label resource id from the package's ApplicationInfo; returns null on
            // failure, for example when the label is a literal string, labelRes is 0 and getString
            // throws Resources.NotFoundException.
            return context.getResources().getString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getAppPageName() {
        return ChatSdk.appContext.getPackageName();
    }

    /**
     * Shortens by distance: the same calendar day gives HH:mm, the same year gives MM-dd HH:mm,
     * and any other year gives yyyy-MM-dd HH:mm.
     */
    public String getCustomTime(long timeMillis) {
        if (getDay(System.currentTimeMillis()).equals(getDay(timeMillis))) {
            return new SimpleDateFormat("HH:mm").format(new Date(timeMillis));
        }
        String year = getYear(System.currentTimeMillis());
        return year.equals(getYear(timeMillis)) ? new SimpleDateFormat("MM-dd HH:mm").format(new Date(timeMillis)) : getTimeWithYear(timeMillis);
    }

    public String getDefaultLanguage() {
        return ChatSdk.appContext.getResources().getConfiguration().locale.getDisplayLanguage();
    }

    /**
     * Both the default user id and getImei return the machine id, not a hardware identifier.
     */
    public String getDefaultUserId() {
        return getMachineId();
    }

    /**
     * Produces Android_<release>_<model> when both build fields are set; the fallback text is
     * returned when both are null or an exception occurs.
     */
    public String getDeviceInfo() {
        String result = "Android unkonwn device";
        String deviceInfo = null;
        try {
            if (Build.VERSION.RELEASE != null) {
                deviceInfo = "Android_" + Build.VERSION.RELEASE;
            }
            if (Build.MODEL != null) {
                deviceInfo = deviceInfo + "_" + Build.MODEL;
            }
            if (deviceInfo != null && deviceInfo.length() >= 2) {
                result = deviceInfo;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return "Android unkonwn device";
        }
    }

    public List<SolveMexGroup> getFastResponesList(String str) {
        return this.fastResponsesMap.get(str);
    }

    public int getHistoryDataMode() {
        return this.historyDataMode;
    }

    public String getImei() {
        return getMachineId();
    }

    public String getMachineId() {
        // Reads the saved id; when it is empty, a random UUID with its four dashes removed (32 hex
        // characters) is generated and written back, so later calls return the same value.
        String str = (String) ImSessionManager.getInstance().readStoredValue("machineid", "", "NMachineid");
        Logger.withTag("机器码").info("获取本地机器码" + str);
        if (TextUtils.isEmpty(str)) {
            str = UUID.randomUUID().toString().replace("-", "");
            Logger.withTag("机器码").info("生成本地机器码" + str);
            ImSessionManager.getInstance().writeStoredValue("machineid", str, "NMachineid");
        }
        return str;
    }

    public int getScreenHeight() {
        Context context = ChatSdk.appContext;
        // Returns 0 when appContext is not set, otherwise the pixel size from the current display
        // metrics.
        return context != null ? context.getResources().getDisplayMetrics().heightPixels : 0;
    }

    public int getScreenWidth() {
        Context context = ChatSdk.appContext;
        return context != null ? context.getResources().getDisplayMetrics().widthPixels : 0;
    }

    public String getTime(long timeMillis) {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(timeMillis));
    }

    public String getTimeWithSeconds(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timeMillis));
    }

    public long getTime_millis() {
        return System.currentTimeMillis();
    }

    public JSONObject getTrailInfo() {
        JSONObject trailInfo;
        // A saved trail string is parsed; if nothing is saved, createDefaultTrailInfo is used
        // instead, and an unparsable string gives null, so callers must handle null.
        String str = (String) ImSessionManager.getInstance().readStoredValue("trail", "", "trailInfo");
        if (TextUtils.isEmpty(str)) {
            trailInfo = createDefaultTrailInfo();
        } else {
            try {
                trailInfo = new JSONObject(str);
            } catch (Exception e) {
                e.printStackTrace();
                trailInfo = null;
            }
        }
        Logger.withTag("轨迹信息").info("获取轨迹信息: " + trailInfo);
        return trailInfo;
    }

    public String getTrailSignId() {
        return this.trailSignId;
    }

    public String getTrail_sid() {
        // Creates a session id from the current millis on first use and renews it once it is more
        // than 14400000 ms (4 hours) old: an id made at time t stays until t+14400000, and a call
        // after that replaces it with the new current time.
        if (TextUtils.isEmpty(this.trail_sid)) {
            this.trail_sid = String.valueOf(System.currentTimeMillis());
        } else if (System.currentTimeMillis() - Long.parseLong(this.trail_sid) > 14400000) {
            this.trail_sid = String.valueOf(System.currentTimeMillis());
        }
        return this.trail_sid;
    }

    public String getUserId(String str) {
        // Validation and the 60-character cut apply only while the stored encryption flag, read
        // under sdkKeyPrefix + "encryption", is "0" (its default); otherwise, and for an empty id,
        // the input is returned as is. An invalid id shows a toast and gives an empty string; a
        // valid 75-character id comes back as its first 60 characters.
        if (Integer.parseInt((String) ImSessionManager.getInstance().readStoredValue(ChatSdk.sdkKeyPrefix + "encryption", "0", "sdkParamData")) == 0 && !TextUtils.isEmpty(str)) {
            if (!checkUserid(str)) {
                showToast("20003, uid非法");
                return "";
            } else if (str.length() > 60) {
                str = str.substring(0, 60);
            }
        }
        return str;
    }

    public int getUserLevel() {
        // Collapses ulevel to 0 or 1: any non-zero level, including a negative one, reports 1.
        return this.ulevel == 0 ? 0 : 1;
    }

    public String getUserName(String str) {
        // Uses the same flag check as getUserId, but an invalid name returns "xnerror" and names
        // are cut at 128 characters; unlike getUserId, an empty name is checked too and passes.
        if (Integer.parseInt((String) ImSessionManager.getInstance().readStoredValue(ChatSdk.sdkKeyPrefix + "encryption", "0", "sdkParamData")) == 0) {
            if (!checkUserName(str)) {
                showToast("username 非法");
                return "xnerror";
            } else if (str.length() > 128) {
                return str.substring(0, 128);
            }
        }
        return str;
    }

    public String getVideoTaskId(int i) {
        // Joins converId, then a random number from 100000 to 189998 (nextInt(89999) gives
        // 0..89998), then i: converId "c7", a draw of 42 and i of 3 give "c71000423".
        return this.converId + "" + (new Random().nextInt(89999) + 100000) + i;
    }

    /**
     * Only an ImageView holding a BitmapDrawable with a live bitmap is affected; the view is
     * cleared before recycle so that it never draws the recycled bitmap.
     */
    public void recyleImageView(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    imageView.setImageBitmap(null);
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Replaces any earlier list stored under the same key.
     */
    public void saveFastResponesList(String str, List<SolveMexGroup> list) {
        this.fastResponsesMap.put(str, list);
    }

    public void setHistoryDataMode(int i) {
        this.historyDataMode = i;
    }

    public void setTrailSignId(String str) {
        this.trailSignId = str;
    }
}
