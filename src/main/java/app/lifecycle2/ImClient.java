package app.lifecycle2;

import logging.Logger;

/**
 * The lifecycle policy of the IM link. AppLifecycleManager hands it each event (1-13, see
 * LifecycleEventNames) and it moves IdleMonitor between its states:
 * STATE_NONE connects (auto login), STATE_ACTIVE notes activity without the idle check,
 * STATE_CHAT_ACTIVE notes activity and runs the idle check (chat window shown, link up),
 * STATE_CLOSE closes the link.
 * A send, entering the chat, coming to the foreground or the network coming back reconnects a
 * link that is down; a return to the foreground after more than the idle timeout in the
 * background first closes the stale link. The link is never reopened on a disconnect event
 * itself, so a failing server cannot make it loop.
 */
public class ImClient {

    public static ImClient instance;

    public static synchronized ImClient getInstance() {
        if (instance == null) {
            instance = new ImClient();
        }
        return instance;
    }

    public void onLifecycleEvent(int event) {
        boolean connected = LifecycleUtils.isImConnected();
        boolean chatVisible = LifecycleUtils.isNetworkReady();
        boolean foreground = LifecycleUtils.isLoggedIn();
        int state;
        switch (event) {
            case 1: // 发送消息
            case 3: // 进入聊窗
            case 13: // 建立连接
                state = connected ? activeState(chatVisible) : LifecycleUtils.STATE_NONE;
                break;
            case 2: // 接收消息
            case 7: // IM连接成功
            case 10: // 视频通话结束
                state = activeState(chatVisible);
                break;
            case 5: // 后台切前台
                if (connected && LifecycleUtils.isIdleTimeout()) {
                    IdleMonitor.getInstance().onLifecycleEvent(LifecycleUtils.STATE_CLOSE);
                    state = LifecycleUtils.STATE_NONE;
                } else {
                    state = connected ? activeState(chatVisible) : LifecycleUtils.STATE_NONE;
                }
                break;
            case 11: // 网络连接恢复
                state = !connected && foreground ? LifecycleUtils.STATE_NONE : activeState(chatVisible && connected);
                break;
            case 12: // 主动断开
                state = LifecycleUtils.STATE_CLOSE;
                break;
            case 4: // 离开聊窗
            case 6: // 前台切后台
            case 8: // IM连接断开
            case 9: // 视频通话开始
            default:
                state = LifecycleUtils.STATE_ACTIVE;
                break;
        }
        Logger.tag("APP生命周期").info("事件: " + LifecycleEventNames.eventName(event) + " -> 状态: " + state);
        IdleMonitor.getInstance().onLifecycleEvent(state);
    }

    public final int activeState(boolean chatVisible) {
        return chatVisible ? LifecycleUtils.STATE_CHAT_ACTIVE : LifecycleUtils.STATE_ACTIVE;
    }
}
