package naming;

import android.text.TextUtils;

import app.util.Md5Util;

/**
 * Local file names for downloaded resources.
 */
public class FileNames {

    /**
     * md5 of the url, keeping the url's extension: "http://h/a/b.png?x=1" gives md5(url) + ".png".
     */
    public static String fromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String ext = "";
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot > slash && path.length() - dot <= 6) {
            ext = path.substring(dot);
        }
        return Md5Util.md5(url) + ext;
    }
}
