/*
 * Downloads a voice clip on a background thread into the session's audio directory and, back on
 * the UI thread, passes the saved file's absolute path to a callback. It is executed with two
 * strings: the remote URL, then a file name relative to that directory. doInBackground stores the
 * target in outputFile, and onPostExecute checks that file for existence before calling back.
 */
package app.voice;

import android.os.AsyncTask;
import android.os.Build;

import app.chat.ChatSdk;

import logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

public class AudioDownloader extends AsyncTask<String, Void, Boolean> {
    public File outputFile;
    public DownloadCallback callback;

    public interface DownloadCallback {
        void onDownloaded(String str);
    }

    public AudioDownloader(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public Boolean doInBackground(String... strings) {
        URL url;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            Logger.tag("播放语音").info("url=" + strings[0] + "local:" + strings[1]);

            String str = strings[0];
            // On API level 20 and below, the https scheme is rewritten to http before the
            // connection is opened; other schemes are left unchanged.
            if (Build.VERSION.SDK_INT <= 20) {
                if (str.startsWith("https:")) {
                    str = str.replace("https:", "http:");
                }
            }

            url = new URL(str);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(6000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Charset", "UTF-8");

            // requireNonNull throws when there is no session, and the catch below turns that into
            // a false result.
            File file = new File(Objects.requireNonNull(ChatSdk.getSession()).audiodir);
            if (!file.exists()) {
                file.mkdirs();
            }

            String str2 = strings[1];

            File target = new File(file, str2);
            // The canonical-path containment check keeps a name such as ../x from writing outside
            // the audio directory; a failure raises IOException, which is caught below.
            if (!isInsideDirectory(file, target)) {
                throw new IOException("local file outside audio directory: " + str2);
            }
            outputFile = target;
            // Only a 200 response is copied, in 1024-byte chunks; any other code leaves the target
            // untouched but still reaches the true return.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                fileOutputStream = new FileOutputStream(outputFile);
                inputStream = connection.getInputStream();
                byte[] bArr = new byte[1024];
                while (true) {
                    int read = inputStream.read(bArr);
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream.write(bArr, 0, read);
                }
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            Logger.tag("播放语音").info("file=" + outputFile.exists());

            // A name ending in mp3 is renamed to the text before its first dot plus .amr, so
            // clip.v2.mp3 becomes clip.amr; if renameTo fails, outputFile keeps the mp3 name.
            if (outputFile.getName().endsWith("mp3")) {
                String name = outputFile.getName().substring(0, outputFile.getName().indexOf('.')) + ".amr";
                File renamed = new File(outputFile.getParentFile(), name);
                if (outputFile.renameTo(renamed)) {
                    outputFile = renamed;
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.tag("播放语音").info("异常=" + e.toString());
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
        return false;
    }

    /**
     * A separator is appended to the canonical base so that a sibling such as /data/audio2/a does
     * not pass as inside /data/audio; canonicalisation resolves .. segments first.
     */
    private static boolean isInsideDirectory(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.getCanonicalPath().startsWith(base);
    }

    @Override
    public void onPostExecute(Boolean aBoolean) {
        if (callback != null && outputFile != null && outputFile.exists()) {
            callback.onDownloaded(outputFile.getAbsolutePath());
        }
    }
}
