package heartbeat;

import app.im.ImConnection;
import app.lifecycle2.TaskScheduler;
import logging.Logger;

/**
 * Keep-alive of the short (HTTP) link. While active (the short link stands in for MQTT), sends a
 * keep-alive every {@link #INTERVAL} ms. While a short send is waiting for its answer the
 * keep-alive is held back, up to {@link #MAX_WAIT} ms; an answer (setWaiting(false)) ends the wait.
 */
public class KeepAliveSender implements Runnable {

    public static final long INTERVAL = 20000L;
    public static final long MAX_WAIT = 60000L;

    public ImConnection connection;
    public volatile boolean active;
    public volatile boolean waiting;
    public volatile long waitingSince;
    public volatile long lastSent;

    public KeepAliveSender(ImConnection connection) {
        this.connection = connection;
    }

    public void setActive(boolean active) {
        if (this.active == active) {
            return;
        }
        this.active = active;
        if (active) {
            lastSent = System.currentTimeMillis();
            TaskScheduler.schedule(this, 1000L);
        } else {
            waiting = false;
            TaskScheduler.unschedule(this);
        }
    }

    public void setWaiting(boolean waiting) {
        if (waiting && !this.waiting) {
            waitingSince = System.currentTimeMillis();
        }
        this.waiting = waiting;
    }

    @Override
    public void run() {
        if (!active) {
            TaskScheduler.unschedule(this);
            return;
        }
        long now = System.currentTimeMillis();
        if (waiting) {
            if (now - waitingSince < MAX_WAIT) {
                return;
            }
            Logger.tag("IMCC-keepalive").warn("短连接 等待回应超时");
            waiting = false;
        }
        if (now - lastSent < INTERVAL) {
            return;
        }
        lastSent = now;
        connection.sendKeepAlive();
    }
}
