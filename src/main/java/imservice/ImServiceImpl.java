package imservice;

import android.text.TextUtils;

import app.chat.im.ImConnectionManager;
import app.im.ImConnection;
import app.message4.NIMMessage;
import app.network.ThreadPoolManager;
import im.listener.ImListener;
import logging.Logger;
import model.NimClientConfig;

/**
 * ImService over one ImConnectionManager. A connect to the same place while the link is up or
 * connecting keeps it; otherwise the previous connection is closed and a new one made.
 * Connecting blocks (the long link waits for its answer), so it runs on the pool.
 */
public class ImServiceImpl implements ImService {

    public volatile ImConnectionManager manager;
    public long connectStarted;

    /**
     * A connect younger than this counts as on its way even before the connection marks itself.
     */
    public static final long CONNECT_GRACE = 10000L;

    @Override
    public synchronized void connect(NimClientConfig config, ImListener listener) {
        if (config == null) {
            return;
        }
        if (manager != null && manager.connector != null) {
            ImConnection connector = manager.connector;
            // A link to the same place that is up or on its way is kept.
            if (sameTarget(manager.config, config)
                    && (connector.longConnected || connector.httpConnected || connector.connecting
                    || System.currentTimeMillis() - connectStarted < CONNECT_GRACE)) {
                manager.listener = listener;
                return;
            }
            connector.disconnect(-1);
        }
        final ImConnectionManager current = new ImConnectionManager();
        current.init(config, listener);
        manager = current;
        connectStarted = System.currentTimeMillis();
        Logger.tag("IMCC-连接").info("IM 连接: %s", config.getAppKey());
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                current.connector.connect();
            }
        });
    }

    public static boolean sameTarget(NimClientConfig a, NimClientConfig b) {
        return a != null && b != null
                && TextUtils.equals(a.getUserId(), b.getUserId())
                && TextUtils.equals(a.getAppKey(), b.getAppKey())
                && TextUtils.equals(a.getToken(), b.getToken())
                && TextUtils.equals(a.getMqttBrokerUrl(), b.getMqttBrokerUrl())
                && TextUtils.equals(a.getHttpServerUrl(), b.getHttpServerUrl());
    }

    @Override
    public void send(String siteId, NIMMessage message) {
        ImConnectionManager current = manager;
        if (current == null || message == null) {
            Logger.tag("IMCC-消息").warn("IM 未连接, 消息未发送");
            return;
        }
        if (message.getSiteId() == null) {
            message.setSiteId(siteId);
        }
        current.sendPacket(message);
    }

    @Override
    public synchronized void close() {
        connectStarted = 0;
        if (manager != null) {
            manager.close();
        }
    }
}
