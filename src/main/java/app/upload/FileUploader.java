/*
 * Posts one local file to the upload endpoint synchronously and returns the raw response text. A
 * single instance is created lazily under a lock on the class, and all uploads share one static
 * OkHttpClient. upload checks its arguments and the file, reads the server base from the SDK
 * params, builds a two-part form with the type and the file, adds the siteid and token headers
 * when they are set, and returns the body only for status 200.
 */
package app.upload;

import android.text.TextUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.chat.ChatSdk;
import im.conversation.ImSessionManager;
import logging.Logger;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a picture, voice clip or video to the file server ("file_server" of the gate) as an HTTP
 * multipart POST to {file_server}/upload/{siteId}?type=picture|voice|video (field "file"), and
 * returns the server's JSON answer, whose "data" holds the stored file's addresses: srcFile,
 * thumbnailImage (pictures), targetFile (voice), srcFileProperties and screenshotProperties
 * (videos). Returns "" when the file is missing or the upload fails.
 */
public class FileUploader {

    /**
     * value goes into both the query string and the "type" form field; mimeType labels the file
     * part of the form.
     */
    public enum FileType {
        PICTURE("picture", "image/*"),
        VOICE("voice", "audio/*"),
        VEDIO("video", "video/*");

        public final String value;
        public final String mimeType;

        FileType(String value, String mimeType) {
            this.value = value;
            this.mimeType = mimeType;
        }
    }

    public static FileUploader instance;

    public static FileUploader getInstance() {
        if (instance == null) {
            synchronized (FileUploader.class) {
                if (instance == null) {
                    instance = new FileUploader();
                }
            }
        }
        return instance;
    }

    /**
     * Shared by every call: connecting may take 15 s, sending the body 120 s and waiting for the
     * answer 60 s before the call throws.
     */
    public static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * Blocking; call it off the main thread.
     */
    public String upload(String path, FileType type) {
        if (TextUtils.isEmpty(path) || type == null) {
            return "";
        }
        File file = new File(path);
        if (!file.isFile()) {
            Logger.tag("文件上传").warn("文件不存在: %s", path);
            return "";
        }
        // The server base is read again on every call, so a changed "file_server" takes effect
        // without a restart; a null map or an empty value gives "".
        Map<String, String> servers = ImSessionManager.getInstance().getSdkParams("文件上传");
        String fileServer = servers == null ? null : servers.get("file_server");
        if (TextUtils.isEmpty(fileServer)) {
            Logger.tag("文件上传").warn("file_server 为空");
            return "";
        }
        // For a server base S, siteId 42 and PICTURE the address is S/upload/42?type=picture.
        String url = fileServer + "/upload/" + ChatSdk.siteId + "?type=" + type.value;
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("type", type.value)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(type.mimeType), file))
                .build();
        Request.Builder builder = new Request.Builder().url(url).post(body);
        if (!TextUtils.isEmpty(ChatSdk.siteId)) {
            builder.addHeader("siteid", ChatSdk.siteId);
        }
        String token = ImSessionManager.getInstance().getCachedToken();
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader("token", token);
        }
        // try-with-resources closes the response; a non-200 status still reads and logs the body
        // but returns "", and any exception, timeouts included, also gives "".
        try (Response response = client.newCall(builder.build()).execute()) {
            String result = response.body() != null ? response.body().string() : "";
            Logger.tag("文件上传").log("url: %s, code: %s, result: %s", url, response.code(), result);
            return response.code() == 200 ? result : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
