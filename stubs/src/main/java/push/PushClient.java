package push;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the push vendor's SDK (Umeng push, which OfflinePushManager registers with the xkey
 * that imstatus/queryAppSecret hands out); no registry serves it and it needs the vendor's servers.
 * Registering makes this install's device token for the app key from the key, the app's package and
 * a random id kept per install: the same on every start, different per install and per key. It
 * delivers no pushes.
 */
public class PushClient {

    public static String register(Context context, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences("push_client", Context.MODE_PRIVATE);
        String installId = prefs.getString("install_id", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", installId).apply();
        }
        String seed = appKey + "/" + context.getPackageName() + "/" + installId;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
