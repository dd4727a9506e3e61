package helper;

import java.util.HashMap;
import java.util.Map;

/**
 * The device data the game's script side may read: collect() gathers it from
 * app.device2.DeviceInfo, snapshot() hands out a copy.
 */
public class DeviceInfo {

    private final Map<String, Object> data = new HashMap<>();

    public void collect() {
        data.put("deviceId", app.device2.DeviceInfo.deviceId);
        data.put("androidId", app.device2.DeviceInfo.androidId);
        data.put("mac", app.device2.DeviceInfo.macAddress);
        data.put("channel", app.device2.DeviceInfo.channel);
        data.put("appVersion", app.device2.DeviceInfo.appVersion);
        data.put("deviceName", app.device2.DeviceInfo.deviceName);
        data.put("networkType", app.device2.DeviceInfo.networkType);
        data.put("operatorName", app.device2.DeviceInfo.operatorName);
        data.put("os", "android");
    }

    public Map<String, Object> snapshot() {
        return new HashMap<>(data);
    }
}
