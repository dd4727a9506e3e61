package app.event;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import logging.Logger;
import util.network.HttpClient;

/**
 * The message statistics reporter.
 * <p>
 * post(event, code) counts one event under its code; code 0 also records the site and platform type,
 * code 1 the user, code 7 adds the event's lost count and code 8 its cost time. When the IM handshake
 * turns statistics on (setMessageStat), the counts gathered since the last report are posted as JSON
 * every frequency ms to the terminal summary server (setTerminalSummary), then start again from zero.
 * A report that fails is added back into the counts. Turning statistics off drops the counts.
 */
public class TaskScheduler {

    public static TaskScheduler getInstance() {
        return InstanceHolder.instance;
    }

    public static class InstanceHolder {
        public static TaskScheduler instance = new TaskScheduler();
    }

    public String siteId;
    public String userId;
    public int type;
    /**
     * Address of the terminal summary server, NTerminalsummary's httpServer.
     */
    public String terminalSummary;
    public boolean statEnabled;
    public int frequency;
    /**
     * Server time minus local time, taken from the handshake, so reports carry the server's clock.
     */
    public long timeOffset;

    public final Map<Integer, Long> counts = new TreeMap<>();
    public long lostCount;
    public long costTime;

    public ScheduledExecutorService executor;
    public ScheduledFuture<?> reportTask;

    public synchronized void post(BusEvent event, int code) {
        if (event != null) {
            if (code == 0) {
                siteId = event.siteId;
                type = event.type;
            } else if (code == 1) {
                userId = event.userId;
            } else if (code == 7) {
                lostCount += event.lostCount;
            } else if (code == 8) {
                costTime += event.costTime;
            }
        }
        Long count = counts.get(code);
        counts.put(code, count == null ? 1L : count + 1);
    }

    public synchronized void setTerminalSummary(String url) {
        terminalSummary = url;
    }

    /**
     * @param enable     whether the server wants statistics
     * @param frequency  report interval in ms; 0 or less sends no periodic report
     * @param serverTime the server's time in ms from the handshake, 0 if unknown
     */
    public synchronized void setMessageStat(boolean enable, int frequency, long serverTime) {
        if (serverTime > 0) {
            timeOffset = serverTime - System.currentTimeMillis();
        }
        if (reportTask != null) {
            reportTask.cancel(false);
            reportTask = null;
        }
        statEnabled = enable;
        this.frequency = frequency;
        if (!enable) {
            clear();
            return;
        }
        if (frequency > 0) {
            if (executor == null) {
                executor = Executors.newSingleThreadScheduledExecutor();
            }
            reportTask = executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    report();
                }
            }, frequency, frequency, TimeUnit.MILLISECONDS);
        }
    }

    public void report() {
        String url;
        Map<Integer, Long> sent;
        long lost;
        long cost;
        JSONObject body = new JSONObject();
        synchronized (this) {
            url = terminalSummary;
            if (!statEnabled || TextUtils.isEmpty(url) || counts.isEmpty()) {
                return;
            }
            sent = new TreeMap<>(counts);
            lost = lostCount;
            cost = costTime;
            try {
                JSONObject countJson = new JSONObject();
                for (Map.Entry<Integer, Long> entry : sent.entrySet()) {
                    countJson.put(String.valueOf(entry.getKey()), entry.getValue());
                }
                body.put("siteid", siteId);
                body.put("userid", userId);
                body.put("type", type);
                body.put("time", System.currentTimeMillis() + timeOffset);
                body.put("counts", countJson);
                body.put("lostcount", lost);
                body.put("costtime", cost);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            clear();
        }

        Map<String, String> params = new HashMap<>();
        params.put("action", "json");
        params.put("param", body.toString());
        Map<String, String> result = HttpClient.getInstance().request(url, params, null);
        if (!TextUtils.isEmpty(result.get("10"))) {
            Logger.tag("统计").log("统计上报成功: %s", body.toString());
            return;
        }
        Logger.tag("统计").warn("统计上报失败: %s", result.get("20"));
        synchronized (this) {
            for (Map.Entry<Integer, Long> entry : sent.entrySet()) {
                Long count = counts.get(entry.getKey());
                counts.put(entry.getKey(), count == null ? entry.getValue() : count + entry.getValue());
            }
            lostCount += lost;
            costTime += cost;
        }
    }

    public synchronized void clear() {
        counts.clear();
        lostCount = 0;
        costTime = 0;
    }
}
