package download;

import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a video (strings[0], the remote URL) into the destination file given to the
 * constructor. The callback gets the local path once the file is written, or "" when the download
 * failed (no reply, a non-200 reply, an empty body or a write error); a partial file is removed.
 */
public class VideoFetchTask extends AsyncTask<String, Void, String> {
    public String destPath;
    public ResultCallback callback;

    public interface ResultCallback {
        void onResult(String s);
    }

    public VideoFetchTask(String destPath, ResultCallback callback) {
        this.destPath = destPath;
        this.callback = callback;
    }

    @Override
    public String doInBackground(String... strings) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        File target = new File(destPath);
        try {
            String address = strings[0];
            // As for voice clips, old devices fetch over http.
            if (Build.VERSION.SDK_INT <= 20 && address.startsWith("https:")) {
                address = "http:" + address.substring("https:".length());
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return "";
            }
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            inputStream = connection.getInputStream();
            outputStream = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            long total = 0;
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
                total += read;
            }
            outputStream.flush();
            if (total == 0) {
                target.delete();
                return "";
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            target.delete();
            return "";
        } finally {
            try {
                if (outputStream != null) outputStream.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPostExecute(String path) {
        if (callback != null) {
            callback.onResult(path);
        }
    }
}
