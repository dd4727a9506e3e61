/*
 * Formats times for display. formatChatTime labels a moment as today, yesterday or a full date.
 * formatDuration turns seconds into an HH:MM:SS string.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {

    // Today shows only the time, yesterday is prefixed, older dates show in full
    public static String formatChatTime(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar time = Calendar.getInstance();
        Calendar todayStart = Calendar.getInstance();
        // Calendar fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY,
        // MINUTE and SECOND. Milliseconds are not cleared, so each boundary keeps the current
        // millisecond.
        todayStart.set(1, time.get(1));
        todayStart.set(2, time.get(2));
        todayStart.set(5, time.get(5));
        todayStart.set(11, 0);
        todayStart.set(12, 0);
        todayStart.set(13, 0);
        Calendar yesterdayStart = Calendar.getInstance();
        yesterdayStart.set(1, time.get(1));
        yesterdayStart.set(2, time.get(2));
        // Day 1 minus 1 is 0, which the default lenient Calendar rolls back to the last day of the
        // previous month.
        yesterdayStart.set(5, time.get(5) - 1);
        yesterdayStart.set(11, 0);
        yesterdayStart.set(12, 0);
        yesterdayStart.set(13, 0);
        time.setTime(date);
        // split(" ")[1] keeps the HH:mm part. A time from this morning gives "09:05", last night
        // gives "昨天 23:00", and anything earlier gives "yyyy-MM-dd HH:mm". The comparisons are
        // strict, so a time exactly on a boundary falls through to the next case.
        return time.after(todayStart) ? format.format(date).split(" ")[1] : (time.before(todayStart) && time.after(yesterdayStart) ? "昨天 " + format.format(date).split(" ")[1] : format.format(date));
    }

    public static String formatDuration(int totalSeconds) {
        if (totalSeconds <= 0) {
            return "00:00:00";
        } else {
            // For 3725 seconds, hours is 1, leaving 125. Minutes is then 2, leaving 5, so the
            // result is "01:02:05". Hours are not capped, so 360000 gives "100:00:00".
            int hours = totalSeconds / 3600;
            if (hours > 0) {
                totalSeconds -= hours * 3600;
            }

            int minutes = totalSeconds / 60;
            if (minutes > 0) {
                totalSeconds -= minutes * 60;
            }

            String result;
            if (hours >= 10) {
                result = hours + ":";
            } else {
                result = "0" + hours + ":";
            }
            result = minutes >= 10 ? result + minutes + "" + ":" : result + "0" + minutes + ":";
            result = totalSeconds >= 10 ? result + totalSeconds + "" : result + "0" + totalSeconds;

            return result;
        }
    }
}
