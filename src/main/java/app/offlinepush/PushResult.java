/*
 * Mutable holder for one status report's outcome, push type, timestamp and message.
 */
package app.offlinepush;

public class PushResult {
    public boolean success;
    public int type;
    public long timestamp;
    public String message;
}
