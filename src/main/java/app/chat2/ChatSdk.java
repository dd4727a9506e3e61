/*
 * Public entry point of the chat SDK. initSdk stores the site id in app.chat.ChatSdk statics and
 * in preferences, then passes a config to ChatManager. setDebug sets up Logger output, and login
 * and logout delegate to ChatManager. init checks storage permissions before launchChat opens a
 * chat screen. init, login and logout first call checkInitialized and return a numeric code rather
 * than throwing. Menu items are added per list through addEntry and read back through the
 * get*Entries methods, which never return null.
 */
package app.chat2;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import account.AccountApi;
import app.chat.ChatInitParams;
import app.chat.ChatSession;
import app.lifecycle.PrefsHelper;
import app.network.ThreadPoolManager;
import app.permission.PermissionChecker;
import app.util.PrefsStore;
import app.util.ScreenUtil;
import chat.plus.FunctionItem;
import chat.ui.ChatManager;
import cn.lorrolor.robotwindow.RobotChatActivity;
import cn.lorrolor.utils.common.XNGeneralDialog;

import com.lorrolor.xnchatui.R;

import conversation.ConversationRecord;
import im.control.ImController;
import im.conversation.ImSessionManager;
import init.InitCallback;
import login.LoginListener;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.CsvFormatStrategy;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.LogStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import session.SessionInfo;

public class ChatSdk implements AccountApi {

    /**
     * Created lazily by getInstance and then reused; the public constructor can still make
     * separate instances.
     */
    public static ChatSdk instance;

    public SessionInfo session;

    public List<FunctionItem> entries = null;

    public List<FunctionItem> historyEntries = null;

    public List<FunctionItem> robotEntries = null;

    /**
     * Filled by checkPermissions with the permissions not yet granted, and cleared at the start of
     * each call, so it reflects only the most recent check.
     */
    public List<String> permissionsToRequest;


    public ChatSdk() {
        permissionsToRequest = new ArrayList<>();
    }

    public static ChatSdk getInstance() {
        if(instance == null) {
            instance = new ChatSdk();
        }
        return instance;
    }

    @Override
    public SessionInfo getSessionInfo() {
        return session;
    }


    @Override
    public int init(final Context context, final InitCallback callback) {
        // A null callback is replaced by a default InitCallback through openChatWithoutCallback,
        // which calls back into this method with a non-null callback, so this branch is taken at
        // most once per call.
        if(callback == null) {
            return openChatWithoutCallback(context);
        }
        if(!checkInitialized()) {
            return 11004;
        }

        String[] permissions = new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The context is cast to Activity, so init must be given an Activity. A result of 50003
        // means every storage permission is already granted; 50001 or 50002 leads to the
        // explanation dialog instead.
        int ret = checkPermissions((Activity) context, 7, permissions);

        if(ret == 50003) {
            launchChat(context, callback);
        } else {
            // Confirming the dialog calls launchChat, which requests the permissions itself and
            // opens the chat only if that request reports 50003; cancelling does nothing.
            XNGeneralDialog dialog = new XNGeneralDialog(context, R.style.XNDialog);
            dialog.builder(dialog, context.getResources().getString(R.string.writeandread_note), "下一步",
                    null, new XNGeneralDialog.CustomDialogListener() {
                        @Override
                        public void onCancel(String msg) {
                        }

                        @Override
                        public void confirm(String msg) {
                            launchChat(context, callback);
                        }
                    }).show();
        }
        // Returns 1 both when the chat opened at once and when it waits on the dialog, so this
        // value does not mean the chat was shown.
        return 1;
    }

    @Override
    public int login(String accountId, String userName, LoginListener listener) {
        // Ordinary login passes openSdk as 0.
        return loginInternal(accountId, userName, 0, listener);
    }

    @Override
    public int initSdk(Application application, String ossId) {
        // A null or empty ossId returns 10001 before any shared state is changed.
        if(TextUtils.isEmpty(ossId)) {
            return 10001;
        }
        ChatInitParams config = new ChatInitParams();
        config.siteId = ossId;
        // The same ossId becomes the site id, the key prefix and the screen label; switchSite
        // later compares new site ids against sdkKeyPrefix.
        app.chat.ChatSdk.siteId = ossId;
        app.chat.ChatSdk.sdkKeyPrefix = ossId;
        ScreenUtil.lastLabel = ossId;
        app.chat.ChatSdk.appContext = application;
        app.chat.ChatSdk.logLevel = 2;
        PrefsHelper helper = new PrefsHelper(application, "PLATFORMID");
        helper.putString("PLATFORMID", app.chat.ChatSdk.sdkKeyPrefix);
        // A stored server address, when present, is put in the config's serverHeader; null leaves
        // that field unset.
        String svrAddr = ChatManager.getInstance().readFlashServerUrl(application);
        if(svrAddr != null) {
            config.serverHeader = svrAddr;
            Logger.t("服务器地址").i("获取的服务器地址，config.serverHeader=" +
                    config.serverHeader +
                    ";" +
                    "企业id=" +
                    ossId);
        }
        return ChatManager.getInstance().initSdk(application, config, null);
    }

    @Override
    public int setDebug(boolean isDebug) {
        // autoInit follows the debug flag in both branches.
        app.chat.ChatSdk.autoInit = isDebug;
        if(isDebug) {
            PrettyFormatStrategy.Builder builder = PrettyFormatStrategy.newBuilder();
            builder.showThreadInfo(true);
            builder.methodCount(8);
            // Custom strategy that writes to logcat itself after putting one digit in front of the
            // tag, so each line's tag differs from the line before it.
            builder.logStrategy(new LogStrategy() {

                public int lastNum;

                @Override
                public void log(int priority, String tag, String msg) {
                    // Example: the tag LorrolorLog becomes something like 4LorrolorLog.
                    tag = nextTag() + tag;
                    Log.println(priority, tag, msg);
                }

                // 生成0-9的数字前缀，与上一次不同
                public final String nextTag() {
                    int num = (int)(Math.random() * 10);
                    // Example: lastNum 3 and a roll of 3 gives 4; lastNum 9 and a roll of 9 gives
                    // (9 + 1) % 10 = 0. lastNum starts at 0, so a first roll of 0 yields 1.
                    if(num == lastNum) {
                        num += 1;
                        num %= 10;
                    }
                    lastNum = num;
                    return String.valueOf(num);
                }
            });
            builder.tag("LorrolorLog");

            PrettyFormatStrategy config = builder.build();

            // Adapters are cleared first so that repeated setDebug(true) calls do not stack
            // duplicate adapters and print every line twice.
            Logger.clearLogAdapters();

            Logger.addLogAdapter(new AndroidLogAdapter(config));

            CsvFormatStrategy.Builder conf = CsvFormatStrategy.newBuilder();
            conf.tag("LorrolorLog");
            // A second adapter also writes CSV-formatted lines to disk under the same tag.
            Logger.addLogAdapter(new DiskLogAdapter(conf.build()));
        } else {
            // With no adapters left, Logger calls produce no output.
            Logger.clearLogAdapters();
        }
        // Always returns 0, whichever branch ran.
        return 0;
    }


    public void addEntry(Class<?> cls, String title, int icon,
    boolean visible, int type) {
        // Type 0 goes to entries and type 1 to robotEntries; any other type is ignored, and
        // addEntry never writes historyEntries.
        if(type == 0) {
            if(entries == null) {
                entries = new ArrayList<>();
            }
            addEntryTo(entries, cls, title, icon, visible);
        }
        if(type == 1) {
            if(robotEntries == null) {
                robotEntries = new ArrayList<>();
            }
            addEntryTo(robotEntries, cls, title, icon, visible);
        }
    }

    public final void launchChat(Context ctx, InitCallback callback) {

        String[] permissions = new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // This goes through PermissionChecker rather than checkPermissions, and nothing below runs
        // unless it reports 50003.
        if (PermissionChecker.requestPermissions((Activity)ctx, 7, permissions) == 50003) {

                if(!TextUtils.isEmpty(callback.templateId)) {
                    // A non-empty templateId may switch the active site before the chat opens.
                    switchSite(ctx, callback.templateId);
                }
                ImSessionManager.getInstance().setLoginState(true);
            // 以下逻辑操作,是要等permission.granted==true的时候才去执行
                getEntries();
                Intent intent = new Intent();
                // chatType 0 targets the activity class whose name is held in
                // app.chat.ChatSdk.serverHeaderUrl, and chatType 1 targets RobotChatActivity.
                if(callback.chatType == 0) intent.setClassName(ctx, app.chat.ChatSdk.serverHeaderUrl);
                else if(callback.chatType == 1) intent.setClass(ctx, RobotChatActivity.class);

                intent.putExtra("GOODS_ID", callback.goodsId);
                intent.putExtra("goodsDetailURL", callback.goodsDetailUrl);
                intent.putExtra("templateId", callback.templateId);
                intent.putExtra("templateName", callback.templateName);
                intent.putExtra("touser", callback.toUser);
                ctx.startActivity(intent);

                // The callback options are copied onto the session after startActivity; if there
                // is no session, they are not stored.
                ChatSession session = app.chat.ChatSdk.getSession();
                if(session != null) {
                    session.erpparam = callback.erpparam;
                    session.kfSendMsg = callback.kfSendMsg;
                    session.visitorSendMsg = callback.visitorSendMsg;
                    session.showVisitorSendMsg = callback.showVisitorSendMsg;
                    session.showWaiterMsgToVisitor = callback.showWaiterMsgToVisitor;
                    session.pageLevel = callback.pageLevel;
                    session.robotparams = callback.robotparams;
                    session.extraparams = callback.extraparams;
                    session.newchat = callback.newchat;
                    session.shopId = callback.shopId;
                }

        }
    }

    /**
     * 切换站点
     */
    public final boolean switchSite(Context ctx, String template_id) {
        try {
            //截取siteid
            String siteid = template_id.substring(0, template_id.indexOf("template") - 1);
            PrefsStore store = new PrefsStore("merchantsId", ctx);
            String perSiteid = store.getString("merchantsId");
            // The SDK is re-initialized only when the site changes: with no stored id, the new id
            // is compared to sdkKeyPrefix; otherwise it is compared to the stored id.
            if ((TextUtils.isEmpty(perSiteid) && !app.chat.ChatSdk.sdkKeyPrefix.equals(siteid))
                    || (!TextUtils.isEmpty(perSiteid) && !perSiteid.equals(siteid))) {
                Logger.d("打开聊窗，初始化当前站点siteid: " + siteid);
                store.putString("merchantsId", siteid);
                ChatInitParams config = new ChatInitParams();
                config.siteId = siteid;
                app.chat.ChatSdk.siteId = siteid;
                // The new site keeps the server address of the current session.
                config.serverHeader = app.chat.ChatSdk.getSession().serverHeader;
                Logger.t("服务器地址").i("打开聊窗，初始化服务器地址serverHeader: " + config.serverHeader);
                // Returns false only when this re-initialization fails.
                boolean flag = app.chat.ChatSdk.init(config);
                if(!flag) {
                    return false;
                }
                // Resets ImController's requested flag after the new site is set up.
                ImController.getInstance().requested = false;
                ThreadPoolManager
                        .getInstance()
                        .getCachedPool()
                        .execute(new Runnable() {
                            @Override
                            public void run() {
                                // Runs off the calling thread: it drops cached conversation info,
                                // then, if a session exists, logs in again with the account saved
                                // under sdkKeyPrefix.
                                ImSessionManager.getInstance().getConversationInfoStore().conversationInfoMap.clear();
                                if (app.chat.ChatSdk.getSession() == null) {
                                    return;
                                }
                                JSONObject accountInfo = ImSessionManager.getInstance().readLoginUserInfo(app.chat.ChatSdk.sdkKeyPrefix);
                                if (accountInfo != null) {
                                    Logger.t("sdk初始化").i("新init，获取已存账号信息 : %s", accountInfo);
                                    String uname = accountInfo.optString("uname");
                                    String userId = accountInfo.optString("userId");
                                    Map<String, String> map = ImSessionManager.getInstance().getSdkParams("sdk新的初始化");
                                    // Re-login happens only when saved account info exists and
                                    // getSdkParams returns a non-empty map.
                                    if(map != null && map.size() > 0) {
                                        ImSessionManager.getInstance().loginInternal(userId, uname, null, false);
                                    }
                                }
                            }
                        });
            } else {
                // When the site is unchanged, the id is still written back to the store.
                store.putString("merchantsId", siteid);
            }
        } catch (Exception e) {
            // Any exception is printed and the method still returns true.
            e.printStackTrace();
        }
        return true;
    }

    public final boolean checkInitialized() {
        // The SDK counts as initialized only while app.chat.ChatSdk.loginRequired is true.
        boolean initialized = app.chat.ChatSdk.loginRequired;

        if(initialized) {
            return true;
        }

        Logger.t("sdk初始化")
            .e("SDK 未初始化 ErrorCode: 11004");

        return false;
    }

    public void clearEntries() {
        if(entries != null) {
            entries.clear();
        }
    }

    public void clearRobotEntries() {
        if(robotEntries != null) {
            robotEntries.clear();
        }
    }

    /**
     * Returns 11004 when not initialized, otherwise logs out (ChatManager.releaseCallbacks) and returns
     * ChatManager's unread total.
     */
    @Override
    public int logout() {
        if(!checkInitialized()) {
            return 11004;
        }
        ChatManager.getInstance().releaseCallbacks();
        return ChatManager.getInstance().getUnreadTotal();
    }

    public List<FunctionItem> getEntries() {
        return nonNullList(entries);
    }

    public List<FunctionItem> getHistoryEntries() {
        return nonNullList(historyEntries);
    }

    public List<FunctionItem> getRobotEntries() {
        return nonNullList(robotEntries);
    }

    /**
     * A null list yields a new empty list that is not stored, so items added to that returned list
     * are lost.
     */
    public final List<FunctionItem> nonNullList(List<FunctionItem> list) {
        if(list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    public int loginInternal(String accountId, String userName, int openSdk, LoginListener listener) {
        if(!checkInitialized()) {
            // 20001 means not initialized and 20003 means an empty accountId; userName may be
            // empty.
            return 20001;
        }

        if(TextUtils.isEmpty(accountId)) {
            return 20003;
        }
        Logger.d("登录操作，1，" + "userid = " + accountId + " uname = " + userName);
        return ChatManager.getInstance().autoLogin(accountId, userName, openSdk, listener);
    }




    public final void addEntryTo(List<FunctionItem> items,
                            Class<?> cls, String title, int icon, boolean visible) {
        // A null or blank title adds nothing.
        if((title == null) || title.trim().length() == 0) {
            return;
        }
        FunctionItem item = new FunctionItem();
        item.type = 1;
        item.checked = visible;
        item.title = title;
        item.iconRes = icon;
        item.targetClass = cls;

        // The evaluate item is shown only when a current conversation exists, its evaluate status
        // is 0 and canEvaluate() is true. This needs appContext, which initSdk sets.
        if(title.equals(app.chat.ChatSdk.appContext.getResources().getString(R.string.xn_function_evaluate))) {
            ConversationRecord conversation =
                    ChatManager.getInstance().getCurrentConversation();
            item.visible = (conversation != null) && (conversation.getEvaluateStatus() == 0) && conversation.canEvaluate();
        }
        // Duplicates are judged by FunctionItem's equals through contains.
        if (!items.contains(item))
            items.add(item);
    }

    public int checkPermissions(Activity activity, int requestCode, String... permissions) {
        // 50001 covers a null activity or array, and also any exception thrown during the check.
        if (activity == null || permissions == null) return 50001;

        try {
        permissionsToRequest.clear();
        for (String permission : permissions) {
            // Null or blank permission names are skipped rather than checked.
            if (permission == null || permission.trim().length() == 0) continue;
            int permissionVer = ContextCompat.checkSelfPermission(activity, permission);
            if (permissionVer != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }
        int count = permissionsToRequest.size();

        // 50002 means at least one permission is missing; the missing ones are left in
        // permissionsToRequest.
        if (count != 0) {
            return 50002;
        }

        } catch(Exception e) {
            e.printStackTrace();
            return 50001;
        }

        // 50003 means every named permission is granted, which includes an empty array.
        return 50003;
    }

    /**
     * Opens the chat with the default options (chat type 0, no template).
     */
    public int openChatWithoutCallback(Context ctx) {
        return init(ctx, new InitCallback());
    }
}
