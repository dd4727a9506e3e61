/*
 * A Callable that reports the on or off push type once. Whether the report returns or throws, it
 * then posts the scheduler's result check. copy keeps type and original timestamp.
 */
package app.offlinepush;

import java.util.concurrent.Callable;

import offline.push.PushStatusReporter;

public class PushTask implements Callable<PushResult> {

    public final int type;
    /**
     * Creation time of the first request, used by the scheduler's two-minute retry window.
     */
    public final long timestamp;

    public PushTask(int type, long timestamp) {
        this.type = type;
        this.timestamp = timestamp;
    }

    @Override
    public PushResult call() throws Exception {
        try {
            return PushStatusReporter.reportDeviceStatus(type);
        } finally {
            OfflinePushScheduler.postCheck();
        }

    }

    public PushTask copy() {
        return new PushTask(type, timestamp);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }
}
