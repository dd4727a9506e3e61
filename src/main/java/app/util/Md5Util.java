/*
 * Returns the MD5 digest of a string as lowercase hex, which is 32 characters for the 16-byte
 * digest. Null or empty input returns "".
 */
package app.util;

import android.text.TextUtils;

import java.security.MessageDigest;

public class Md5Util {

    public static String md5(String original) {
        if (TextUtils.isEmpty(original)) {
            return "";
        } else {

            String result = "";
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                // getBytes() uses the platform default charset, so the digest of non-ASCII text
                // depends on that charset.
                md5.update(original.getBytes());

                byte[] b = md5.digest();
                for (int i = 0; i < b.length; i++) {
                    // Masking with 0xFF maps a signed byte to 0..255. A value such as 10 gives
                    // "a", which the branch below pads to "0a".
                    String hex = Integer.toHexString(b[i] & 0xFF);
                    if (hex.length() == 1) {
                        result = result + "0" + hex;
                    } else {
                        result = result + hex;
                    }
                }
            } catch (Exception e) {
                // On an exception, whatever hex was built so far is returned, which is "" if the
                // digest could not be created.
                e.printStackTrace();
            }
            return result;
        }
    }
}
