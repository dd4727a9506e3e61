package request;

import java.util.HashMap;
import java.util.Map;

import app.device2.DeviceInfo;
import product.ProductInfo;

/**
 * Headers sent with every backend request: who the client is (device, os, channel, version,
 * product).
 */
public class RequestParams {

    public static final RequestParams instance = new RequestParams();

    /** The same headers as instance.headers(). */
    public static Map<String, Object> baseParams() {
        return instance.headers();
    }

    /**
     * A new map on each call, so a caller may add its own entries (such as "sign") for one
     * request. Values that are not known yet are left out, as OkHttp rejects null headers.
     */
    public Map<String, Object> headers() {
        Map<String, Object> headers = new HashMap<>();
        putIfPresent(headers, "deviceId", DeviceInfo.deviceId);
        putIfPresent(headers, "os", "android");
        putIfPresent(headers, "mac", DeviceInfo.macAddress);
        putIfPresent(headers, "androidId", DeviceInfo.androidId);
        putIfPresent(headers, "channel", DeviceInfo.channel);
        putIfPresent(headers, "appVersion", DeviceInfo.appVersion);
        putIfPresent(headers, "product", ProductInfo.instance().product());
        return headers;
    }

    private static void putIfPresent(Map<String, Object> headers, String key, String value) {
        if (value != null && !value.isEmpty()) {
            headers.put(key, value);
        }
    }
}
