package network;

import java.util.HashMap;
import java.util.Map;

import app.device2.DeviceInfo;

/**
 * Query parameters of one request.
 */
public class Params {

    private final Map<String, Object> params = new HashMap<>();

    /** A builder already holding the client's os, version and channel. */
    public static Params instance() {
        Params builder = new Params();
        builder.put("os", "android");
        builder.put("appVersion", DeviceInfo.appVersion);
        builder.put("channel", DeviceInfo.channel);
        return builder;
    }

    /** An empty builder. */
    public static Params initPure() {
        return new Params();
    }

    public Params put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /** The parameters put so far, without the null ones, which Retrofit's @QueryMap rejects. */
    public Map<String, Object> params() {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }
}
