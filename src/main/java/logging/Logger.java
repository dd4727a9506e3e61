package logging;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * The SDK's tag-style logger, written over android.util.Log.
 * <p>
 * Logger.tag("IMCC-连接").info("结果：%s", ok) writes "结果：true" at INFO under the tag "IMCC-连接";
 * withTag, forTag, get and e are other names of tag. The static shortcuts log under DEFAULT_TAG.
 * A message is passed through String.format only when arguments follow it, so a bare message may
 * hold a '%'. A format that does not fit its arguments is logged as is, with the arguments after it.
 */
public final class Logger {

    /**
     * Tag of the static shortcuts, and of a Printer made with an empty tag.
     */
    public static final String DEFAULT_TAG = "XNChat";

    /**
     * logcat cuts an entry at about 4000 characters, so longer messages are written in chunks.
     */
    private static final int MAX_CHUNK = 3000;

    private Logger() {
    }

    public static Printer tag(String tag) {
        return new Printer(tag);
    }

    public static Printer withTag(String tag) {
        return tag(tag);
    }

    public static Printer forTag(String tag) {
        return tag(tag);
    }

    public static Printer get(String tag) {
        return tag(tag);
    }

    public static Printer e(String tag) {
        return tag(tag);
    }

    public static void log(String msg, Object... args) {
        println(Log.DEBUG, DEFAULT_TAG, msg, args);
    }

    public static void d(String msg, Object... args) {
        println(Log.DEBUG, DEFAULT_TAG, msg, args);
    }

    public static void debug(String msg, Object... args) {
        println(Log.DEBUG, DEFAULT_TAG, msg, args);
    }

    public static void info(String msg, Object... args) {
        println(Log.INFO, DEFAULT_TAG, msg, args);
    }

    public static void warn(String msg, Object... args) {
        println(Log.WARN, DEFAULT_TAG, msg, args);
    }

    public static void error(String msg, Object... args) {
        println(Log.ERROR, DEFAULT_TAG, msg, args);
    }

    /**
     * Writes msg, formatted with args when there are any, at the given Log priority.
     */
    private static void println(int priority, String tag, String msg, Object... args) {
        String text = format(msg, args);
        String logTag = TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag;
        for (int start = 0; start < text.length() || start == 0; start += MAX_CHUNK) {
            Log.println(priority, logTag, text.substring(start, Math.min(text.length(), start + MAX_CHUNK)));
        }
    }

    private static String format(String msg, Object... args) {
        String text = String.valueOf(msg);
        if (args == null || args.length == 0) {
            return text;
        }
        try {
            return String.format(text, args);
        } catch (Exception e) {
            return text + " " + Arrays.toString(args);
        }
    }

    /**
     * Indents a JSON object or array by two spaces; any other text is returned unchanged.
     */
    private static String prettyJson(String json) {
        if (json == null) {
            return "null";
        }
        String trimmed = json.trim();
        try {
            if (trimmed.startsWith("{")) {
                return new JSONObject(trimmed).toString(2);
            }
            if (trimmed.startsWith("[")) {
                return new JSONArray(trimmed).toString(2);
            }
        } catch (Exception ignored) {
        }
        return json;
    }

    /**
     * Writes under one tag; made by Logger.tag and its other names.
     */
    public static final class Printer {

        public final String tag;

        public Printer(String tag) {
            this.tag = tag;
        }

        public void log(String msg, Object... args) {
            println(Log.DEBUG, tag, msg, args);
        }

        public void print(String msg, Object... args) {
            println(Log.DEBUG, tag, msg, args);
        }

        public void c(String msg, Object... args) {
            println(Log.DEBUG, tag, msg, args);
        }

        public void debug(String msg, Object... args) {
            println(Log.DEBUG, tag, msg, args);
        }

        public void verbose(String msg, Object... args) {
            println(Log.VERBOSE, tag, msg, args);
        }

        public void trace(String msg, Object... args) {
            println(Log.VERBOSE, tag, msg, args);
        }

        public void info(String msg, Object... args) {
            println(Log.INFO, tag, msg, args);
        }

        public void warn(String msg, Object... args) {
            println(Log.WARN, tag, msg, args);
        }

        public void error(String msg, Object... args) {
            println(Log.ERROR, tag, msg, args);
        }

        public void json(String json) {
            println(Log.DEBUG, tag, prettyJson(json));
        }

        public void printJson(String json) {
            json(json);
        }
    }
}
