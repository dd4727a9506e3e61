package common;

import android.text.TextUtils;

public class StringHelper {

    /** True for null or "". */
    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }
}
