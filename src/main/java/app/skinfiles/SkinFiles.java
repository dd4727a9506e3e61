package app.skinfiles;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The skin packages shipped in assets/skin/ are copied to the app's private folder files/skin/,
 * where the skin manager loads them from.
 */
public class SkinFiles {

    public static final String ASSET_DIR = "skin";

    public static File getDir(Context context) {
        File dir = new File(context.getFilesDir(), ASSET_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Copies assets/skin/{fileName} to dir/{fileName} (through a temporary file, so a failed copy
     * leaves no half-written skin). Returns whether it was copied.
     */
    public static boolean copyAsset(Context context, String fileName, File dir) {
        File target = new File(dir, fileName);
        File temp = new File(dir, fileName + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(ASSET_DIR + "/" + fileName);
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            return temp.renameTo(target);
        } catch (IOException e) {
            e.printStackTrace();
            temp.delete();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
