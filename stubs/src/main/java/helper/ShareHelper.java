package helper;

import android.app.Activity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's share helper over the WeChat OpenSDK (a share to a friend, "wechat", or to
 * the moments timeline, "moment"). WeChat is not reached here: each share is printed to standard
 * output, kept for a driver to read, and confirmed with a toast.
 */
public class ShareHelper {

    public static final ShareHelper instance = new ShareHelper();

    private final List<String> shares = new ArrayList<>();

    public void share(Activity activity, String platform) {
        System.out.println("[share] " + platform);
        synchronized (shares) {
            shares.add(platform);
        }
        if (activity != null) {
            Toast.makeText(activity, "moment".equals(platform) ? "已分享到朋友圈" : "已分享给微信好友", Toast.LENGTH_SHORT).show();
        }
    }

    /** The platforms shared to so far, oldest first. */
    public List<String> shares() {
        synchronized (shares) {
            return new ArrayList<>(shares);
        }
    }
}
