package app.device;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.device2.DeviceInfo;

/**
 * The "sign" the backend checks on signed requests: SHA-256 (hex) of the device id, the signed
 * value and the app's sign key (property game.signKey).
 */
public class DeviceSigner {

    public static String sign() {
        return sign(null);
    }

    public static String sign(Integer value) {
        String key = System.getProperty("game.signKey", "");
        String text = DeviceInfo.deviceId + "|" + (value == null ? "" : value) + "|" + key;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
