/*
 * Bridges the app and the IM layer in both directions: as the ImListener it receives connection
 * events, server time, downlink packets and send receipts and forwards them to the session
 * manager, lifecycle manager or shared ChatSession. Outward it builds a NimClientConfig from SDK
 * parameters and the session's machine id and hands it to the IM manager. The requested flag links
 * the two outward paths, since sendWithRetry connects first only while it is false and
 * resetConnection clears it. One process-wide instance is reached through getInstance.
 */
package im.control;

import android.os.Build;
import android.text.TextUtils;

import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.chat.im.ImManagerHolder;
import app.lifecycle2.AppLifecycleManager;
import app.message4.NIMMessage;
import im.conversation.ImSessionManager;
import im.listener.ImListener;
import logging.Logger;
import model.NimClientConfig;
import app.event.TaskScheduler;

import java.util.Map;

/**
 * 用于接收im控制操作
 */
public class ImController implements ImListener {
    public static ImController instance;

    /**
     * Lazily creates the single shared instance, checking again inside the class lock before
     * creating it.
     */
    public static ImController getInstance() {
        if (instance == null) {
            synchronized (ImController.class) {
                if (instance == null) {
                    instance = new ImController();
                }
            }
        }
        return instance;
    }

    /**
     * This is set only after connectIm hands a config to the IM manager. sendWithRetry reads it to
     * decide whether to connect first. resetConnection resets it to false.
     */
    public boolean requested = false;//im是否已经发起请求或连接

    @Override
    public void disconnect() {
        // Marks the SDK session inactive before tearing down the session manager's state.
        ChatSdk.sessionActive = false;
        ImSessionManager.getInstance().onDestroy();
    }

    @Override
    public void notifyEvent(String event, int code) {
        AppLifecycleManager.getInstance().onImStatusChanged(event, code);
    }

    @Override
    public void setActive(boolean active) {//是否激活session
        ImSessionManager.getInstance().preInputEnabled = active;
    }

    @Override
    public void syncServerTime(long timestamp) {
        final ChatSession session = ChatSdk.getSession();
        if (session != null) {
            // Stores the offset of server time from the local clock, e.g. server 1,000,500 ms
            // against local 1,000,000 ms gives 500; nothing is stored when no session exists.
            session.serverTime_correct = timestamp - System.currentTimeMillis();//计算服务器时间差
            Logger.tag("IM时间校正").log("IM来源的时间校正差: " + session.serverTime_correct);
        }
    }

    @Override
    public void sendPacket(NIMMessage pack) {
        String text = pack.getContentString();
        String siteId = pack.getSiteId();
        ImSessionManager.getInstance().onDownlinkMessage(siteId, text, pack.getConnectionType());
    }

    @Override
    public void subscribe(String sendstatus, boolean isSend, long msgId) {
        ImSessionManager.getInstance().onMessageReceipt(sendstatus, isSend, msgId);
    }


    /**
     * This closes the IM manager and clears requested, so sendWithRetry connects again before
     * the next send.
     */
    public void resetConnection() {
        try {
            ChatSdk.sessionActive = false;
            requested = false;
            if (ImManagerHolder.getInstance() != null) {
                ImManagerHolder.getInstance().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安全的请求im
     */
    public void connect() {
        connectIm();
    }

    /**
     * 安全的请求im连接
     */
    public final void connectIm() {
        try {
            // Each early return below leaves requested false, so the next sendWithRetry tries to
            // connect again.
            if (TextUtils.isEmpty(ChatSdk.siteId)) return;//siteId为空无法连接im
            //获取IM连接参数
            final Map<String, String> param = ImSessionManager.getInstance().getSdkParams("IM连接");
            if (param == null) return;
            final String server_http2 = param.get("im_http");
            if (TextUtils.isEmpty(server_http2)) return;
            String server_mqtt2 = param.get("im_server");//Android6及以上走im_server
            // Below API 23 the broker address comes from im_server_tcp instead, which may be
            // absent and leave the address null.
            if (android.os.Build.VERSION.SDK_INT < 23) {
                server_mqtt2 = param.get("im_server_tcp");//Android6以下走im_server_tcp
            }
            // Terminal summary failures are caught separately so they cannot stop the connection
            // attempt.
            try {
                //添加终端维度
                String terminalSummary = param.get("NTerminalsummary");
                if (!TextUtils.isEmpty(terminalSummary)) {
                    TaskScheduler.getInstance().setTerminalSummary(terminalSummary);//终端属性扩展参数设置
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            final ChatSession session = ChatSdk.getSession();
            if (session == null || TextUtils.isEmpty(session.getMachineId())) return;//machineId为空则不执行
            final String sessionId = "AD_" + session.getMachineId();

            // For machine id m1 the client id is AD_m1V_3_3_0.
            String clientId = sessionId + "V_3_3_0";
            NimClientConfig config = new NimClientConfig();
            config.setUserId(ImSessionManager.getInstance().getCurrentUserId());
            config.setUserName(ImSessionManager.getInstance().getCachedUserName());
            config.setAppKey(ChatSdk.sdkKeyPrefix);
            config.setToken(ImSessionManager.getInstance().getCachedToken());
            config.setPortraitUri("");

            config.setHttpServerUrl(server_http2);
            config.setMqttBrokerUrl(server_mqtt2);
            config.setMqttClientId(clientId);
            // With no broker address for this API level, the config falls back to connection type
            // 1.
            if (!TextUtils.isEmpty(server_mqtt2)) {
                config.setConnectionType(0);
            } else {
                config.setConnectionType(1);//当没有TCP时，用其他链接方式
            }
            config.setVersion("V_3_3_0");
            config.device.id = session.getMachineId();
            // Device type is 1 only when the SDK log level is 1, otherwise 2.
            if (ChatSdk.logLevel == 1)
                config.device.type = 1;
            else {
                config.device.type = 2;
            }
            config.setCa("");//ssl验证数据
            ImManagerHolder.getInstance().connect(config, this);
            // Reached only when connect returned without throwing; any exception leaves requested
            // unchanged.
            requested = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安全的发送消息-发送前确保im是已连接
     *
     * @param message 消息
     */
    public void sendWithRetry(NIMMessage message) {
        try {
            // The send runs whether or not connectIm managed to connect; a failed attempt leaves
            // requested false so the next call tries again.
            if (!requested) connectIm();//初始化前先连接
            ImManagerHolder.getInstance().send(ChatSdk.siteId, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
