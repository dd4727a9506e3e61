/*
 * Turns a numeric lifecycle event id into a Chinese label for log lines.
 */
package app.lifecycle2;

public class LifecycleEventNames {

    /**
     * Ids 1 through 13 each have their own label; any other value, including 0 and negatives, gets
     * the unknown-event label, so the method never returns null.
     */
    public static String eventName(int eventid) {
        if (eventid == 1) {
            return "发送消息";
        } else if (eventid == 2) {
            return "接收消息";
        } else if (eventid == 3) {
            return "进入聊窗";
        } else if (eventid == 4) {
            return "离开聊窗";
        } else if (eventid == 5) {
            return "后台切前台";
        } else if (eventid == 6) {
            return "前台切后台";
        } else if (eventid == 7) {
            return "IM连接成功";
        } else if (eventid == 8) {
            return "IM连接断开";
        } else if (eventid == 9) {
            return "视频通话开始";
        } else if (eventid == 10) {
            return "视频通话结束";
        } else if (eventid == 11) {
            return "网络连接恢复";
        } else if (eventid == 12) {
            return "主动断开";
        } else if (eventid == 13) {
            return "建立连接";
        } else {
            return "未知事件";
        }
    }
}
