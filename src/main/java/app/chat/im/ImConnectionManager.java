/*
 * Bridges one ImConnection to an ImListener and forwards each connection callback to that
 * listener. init must run first: it builds the connector and passes this manager as its
 * ConnectionListener, so later callbacks come back here. The connected field holds the last state
 * reported to the listener, so repeated reports are dropped. onReset clears that field without
 * notifying anyone.
 */
package app.chat.im;

import logging.Logger;

import im.listener.ImListener;

import app.im.ConnectionListener;
import app.im.ImConnection;

import app.message4.NIMMessage;

import model.NimClientConfig;

public class ImConnectionManager implements ConnectionListener {

    public ImConnection connector;
    /**
     * Last connection state passed to the listener. onConnectStateChanged compares against it, and
     * onReset sets it back to false.
     */
    public boolean connected;
    public ImListener listener;
    public NimClientConfig config;

    public void init(NimClientConfig config, ImListener listener) {
        this.config = config;
        this.listener = listener;
        // Passing this makes the manager the connector's callback target, so every overridden
        // method below is driven by the ImConnection created here.
        this.connector = new ImConnection(config, this);
    }

    public void close() {
        connector.disconnect(0);
    }

    public void disconnect(int code) {
        connector.disconnect(code);
        Logger.tag("IMCC-连接").info("用户断开连接成功... ");
    }

    public void sendPacket(NIMMessage message) {
        // Outgoing messages go through the connector's retryMessage rather than a direct send.
        connector.retryMessage(message);
    }

    @Override
    public void onConnectStateChanged(boolean isConnected) {
        // A report equal to the stored state returns early, so two true reports in a row notify
        // the listener only once.
        if (connected == isConnected) return;
        connected = isConnected;
        Logger.tag("IMCC-连接").info("反馈IM连接结果: " + isConnected);
        if(isConnected) {
            listener.notifyEvent(config.getAppKey(), 10);
        } else {
            listener.notifyEvent(config.getAppKey(), 11);
        }
    }

    @Override
    public void onClosed() {
        // The connector is disconnected with code 0 before the listener is told, which also writes
        // the user-disconnect log line.
        disconnect(0);
        if (listener != null) {
            listener.disconnect();
        }
    }

    @Override
    public void onTypingSwitch(boolean isOpen) {
        Logger.tag("IMCC").debug("消息预知开关: " + isOpen);
        if (listener != null) {
            listener.setActive(isOpen);
        }
    }

    @Override
    public void onServerTime(long serverT) {
        Logger.tag("IMCC").debug("服务器时间: " + serverT);
        if (listener != null) {
            listener.syncServerTime(serverT);
        }
    }

    @Override
    public void onMessage(NIMMessage message) {
        if (listener != null) {
            listener.sendPacket(message);
        }
    }

    @Override
    public void onMessageSendResult(String messageId, boolean success, long serverT) {
        if (listener != null) {
            listener.subscribe(messageId, success, serverT);
        }
    }

    @Override
    public void onDisconnect(String businessType, int code) {
        if (listener != null) {
            listener.notifyEvent(businessType, code);
        }
    }

    @Override
    public void onReset() {
        // Because the flag is cleared silently, the next true report counts as a change and
        // reaches the listener.
        this.connected = false;
    }
}
