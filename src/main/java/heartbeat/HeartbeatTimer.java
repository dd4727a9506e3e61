package heartbeat;

import app.im.ImConnection;
import app.lifecycle2.TaskScheduler;
import logging.Logger;

/**
 * Keep-alive of the long (MQTT) link: once the handshake is done, sends a keep-alive (type 1)
 * whenever nothing has gone out for {@link #INTERVAL} ms. A successful send counts as activity
 * (setLastTime), so a busy link sends no extra pings.
 */
public class HeartbeatTimer implements Runnable {

    /**
     * 心跳间隔, below the broker's 45 s keep-alive.
     */
    public static final long INTERVAL = 30000L;

    public ImConnection connection;
    public volatile long lastTime;
    public volatile boolean running;

    public HeartbeatTimer(ImConnection connection) {
        this.connection = connection;
    }

    public void start() {
        lastTime = System.currentTimeMillis();
        running = true;
        TaskScheduler.schedule(this, 1000L);
    }

    public void stop() {
        running = false;
        TaskScheduler.unschedule(this);
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    @Override
    public void run() {
        if (!running) {
            TaskScheduler.unschedule(this);
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastTime < INTERVAL) {
            return;
        }
        lastTime = now;
        if (connection.longConnected) {
            Logger.tag("IMCC-keepalive").info("长连接心跳");
            connection.sendKeepAlive();
        }
    }
}
