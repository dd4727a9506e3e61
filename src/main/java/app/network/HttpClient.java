/*
 * Wraps one shared OkHttpClient for synchronous GET, POST/PUT and multipart upload calls. The
 * public get, getWithParams, post and upload methods first check connectivity and return an empty
 * map when offline; otherwise they delegate to doGet, doPost or uploadMultipart. Every call
 * reports back through a map: on status 200 the body is stored under "10", and on any other status
 * or exception a message goes under "20". 3xx responses that reach this code are re-sent by
 * recursion only when sameHostLocation accepts the target, and the nested result is merged in. All
 * instances share the lazily built static client and the siteid header value from
 * ScreenUtil.lastLabel.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import app.chat.ChatSdk;

import app.util.ScreenUtil;

import im.conversation.ImSessionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import logging.Logger;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

/**
 * HttpClient - OkHttp 网络请求封装。
 *
 * 用法：
 * HttpClient.getInstance().post(url, params);
 */
public class HttpClient {

    /**
     * Static and shared by all instances; built once by getClient, with the SSL settings present
     * at that moment.
     */
    public static OkHttpClient sharedClient;

    /** 任何系统版本都不降级为 HTTP，请求始终走 TLS */
    public final boolean forceHttp = false;

    /**
     * Used only when both this and trustManager are non-null, and only when createClient runs.
     * They must therefore be set before the first getClient call; later changes do not reach the
     * shared client.
     */
    public SSLSocketFactory sslSocketFactory;
    public X509TrustManager trustManager;

    // ═══════════════════════════════════════════════════
    // 单例
    // ═══════════════════════════════════════════════════

    public static HttpClient getInstance() {
        // Returns the holder's instance, created when InstanceHolder is first loaded.
        return InstanceHolder.getInstance();
    }

    public HttpClient() {
    }

    // ═══════════════════════════════════════════════════
    // 网络可用性检测
    // ═══════════════════════════════════════════════════

    public static boolean isNetworkAvailable(Context context) {
        // Returns false for a null context, a missing ConnectivityManager or no active network;
        // those three cases log. An active network that reports unavailable also returns false,
        // but without logging.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return networkInfo.isAvailable();
                }
            }
        }
        Logger.d("网络连接异常!");
        return false;
    }

    // ═══════════════════════════════════════════════════
    // 工具
    // ═══════════════════════════════════════════════════

    public final String toHttp(String url) {
        // With forceHttp fixed at false, the URL passes through unchanged. Otherwise every
        // "https:" in the string would become "http:".
        if (forceHttp) {
            return url.replace("https:", "http:");
        }
        return url;
    }

    // ═══════════════════════════════════════════════════
    // OkHttp Client 构建（懒加载单例）
    // ═══════════════════════════════════════════════════

    public final OkHttpClient getClient() {
        // Double-checked creation, so concurrent first callers build only one client. Locking on
        // OkHttpClient.class serialises only this initialisation.
        if (sharedClient == null) {
            synchronized (OkHttpClient.class) {
                if (sharedClient == null) {
                    sharedClient = createClient();
                }
            }
        }
        return sharedClient;
    }

    public final OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // Limits connections to HTTP/1.1, so HTTP/2 is never negotiated.
        List<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.HTTP_1_1);
        builder.protocols(protocols);
        // OkHttp follows redirects itself with followRedirects(true), so the manual 3xx branches
        // below only see responses it hands back unfollowed.
        builder.connectTimeout(30, TimeUnit.SECONDS)
               .readTimeout(10, TimeUnit.SECONDS)
               .followRedirects(true);

        if (sslSocketFactory != null && trustManager != null) {
            builder.sslSocketFactory(sslSocketFactory, trustManager);
        }

        OkHttpClient client = builder.build();
        // Caps the dispatcher at 10 concurrent requests per host.
        client.dispatcher().setMaxRequestsPerHost(10);
        return client;
    }

    // ═══════════════════════════════════════════════════
    // 公共 API
    // ═══════════════════════════════════════════════════

    /** GET（无参数） */
    public Map<String, String> get(String url) {
        // Offline returns an empty map holding neither "10" nor "20", so callers must handle a
        // result with no keys. A null ChatSdk.appContext also counts as offline.
        if (!isNetworkAvailable(ChatSdk.appContext)) {
            return new HashMap<>();
        }
        return doGet(url, null);
    }

    /** 带参数 GET */
    public Map<String, String> getWithParams(String url, Map<String, String> params) {
        if (!isNetworkAvailable(ChatSdk.appContext)) {
            return new HashMap<>();
        }
        return doGet(url, params);
    }

    /** POST */
    public Map<String, String> post(String url, Map<String, Object> params) {
        if (!isNetworkAvailable(ChatSdk.appContext)) {
            return new HashMap<>();
        }
        // doPost reads params before any null check, so params must be non-null. A null map ends
        // in its catch with an entry under "20".
        return doPost(url, params);
    }

    /** 文件上传 */
    public Map<String, String> upload(String url, Map<String, File> files, Map<String, String> params) {
        if (!isNetworkAvailable(ChatSdk.appContext)) {
            return new HashMap<>();
        }
        return uploadMultipart(url, files, params);
    }

    // ═══════════════════════════════════════════════════
    // 多文件上传（multipart/form-data）
    // ═══════════════════════════════════════════════════

    public final Map<String, String> uploadMultipart(String url, Map<String, File> files,
                                                      Map<String, String> params) {
        // A fresh random UUID serves as the boundary, so it cannot collide across calls.
        url = toHttp(url);
        final String boundary = UUID.randomUUID().toString();
        Request.Builder requestBuilder = new Request.Builder();
        Map<String, String> resultMap = new HashMap<>();

        try {
            // 公共请求头
            requestBuilder.addHeader("siteid", ScreenUtil.lastLabel);
            requestBuilder.addHeader("connection", "keep-alive");
            requestBuilder.addHeader("Charsert", "UTF-8");
            // Set by hand because the custom body below reports a null contentType. OkHttp then
            // leaves this header, with its boundary, in place.
            requestBuilder.addHeader("Content-Type", "multipart/form-data;boundary=" + boundary);

            // multipart body（构建后未使用，请求体由下方自定义 RequestBody 写出）
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            if (files != null) {
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue().getName(),
                            RequestBody.create(MediaType.parse("octet-stream"), entry.getValue()));
                }
            }

            // 自定义 RequestBody：按 boundary 手动写出 multipart 内容
            requestBuilder.post(new RequestBody() {
                @Override
                public MediaType contentType() {
                    return null;
                }
                // contentLength is not overridden, so OkHttp sees an unknown length and sends the
                // body chunked.
                @Override
                public void writeTo(BufferedSink sink) {
                    // Any failure while writing is rethrown as IllegalStateException. It
                    // propagates out of execute() into the outer catch, which records it under
                    // "20".
                    try {
                        // 写参数
                        if (params != null) {
                            StringBuilder paramStr = new StringBuilder();
                            for (Map.Entry<String, String> entry : params.entrySet()) {
                                paramStr.append("--").append(boundary).append("\r\n");
                                paramStr.append("Content-Disposition: form-data; name=\"")
                                        .append(entry.getKey()).append("\"").append("\r\n");
                                paramStr.append("Content-Type: text/plain; charset=UTF-8\r\n");
                                paramStr.append("Content-Transfer-Encoding: 8bit\r\n");
                                paramStr.append("\r\n");
                                paramStr.append(entry.getValue()).append("\r\n");
                            }
                            // getBytes() uses the platform default charset, which is UTF-8 on
                            // Android, matching the charset declared per part.
                            try { sink.write(paramStr.toString().getBytes()); }
                            catch (IOException e) { e.printStackTrace(); }
                        }

                        // 写文件
                        if (files != null) {
                            for (Map.Entry<String, File> entry : files.entrySet()) {
                                String str = "--" + boundary + "\r\n"
                                        + "Content-Disposition: form-data; name=\""
                                        + entry.getKey() + "\"; filename=\""
                                        + entry.getValue().getName() + "\""
                                        + "\r\n"
                                        + "Content-Type: application/octet-stream; charset=UTF-8\r\n"
                                        + "\r\n";
                                sink.write(str.getBytes());

                                // Each file is streamed in 10240-byte chunks rather than loaded
                                // whole, then closed before its trailing CRLF.
                                InputStream is = new FileInputStream(entry.getValue());
                                byte[] buffer = new byte[10240];
                                int len;
                                while ((len = is.read(buffer)) != -1) {
                                    sink.write(buffer, 0, len);
                                }
                                is.close();
                                sink.write("\r\n".getBytes());
                            }
                        }
                        // The closing delimiter ends the multipart body after all parts.
                        sink.write(("--" + boundary + "--\r\n").getBytes());
                        sink.flush();
                    } catch (Exception e) {
                        // 写入失败则中止请求
                        throw new IllegalStateException(e);
                    }
                }
            }).url(url);

            Request builder = requestBuilder.build();
            // execute() is synchronous and blocks the calling thread, so these methods belong off
            // Android's main thread.
            Response response = getClient().newCall(builder).execute();
            int statusCode = response.code();
            // Only exactly 200 counts as success. For example, 201 or 204 falls to the else branch
            // and is reported under "20" with its status code.
            if (statusCode == 200) {
                // string() reads the whole body into memory.
                if (response.body() != null) resultMap.put("10", response.body().string());
            } else if (statusCode / 100 == 3) {
                // 重定向
                String newUrl = sameHostLocation(response);
                if (newUrl != null) {
                    resultMap.putAll(uploadMultipart(newUrl, files, params));
                } else {
                    resultMap.put("20", "状态码　：" + statusCode);
                }
            } else {
                resultMap.put("20", "状态码　：" + statusCode);
            }
            // Reached only when no exception occurred above.
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
            // The exception message can be null, so "20" may be present with a null value.
            resultMap.put("20", e.getLocalizedMessage());
        }
        return resultMap;
    }

    // ═══════════════════════════════════════════════════
    // HTTP 方法
    // ═══════════════════════════════════════════════════

    public final Map<String, String> doGet(String url, Map<String, String> params) {
        url = toHttp(url);
        Request.Builder requestBuilder = new Request.Builder();
        Map<String, String> resultMap = new HashMap<>();

        try {
            // 公共头
            requestBuilder.addHeader("siteid", ScreenUtil.lastLabel);
            // The cached session token is sent when non-empty.
            if (!TextUtils.isEmpty(ImSessionManager.getInstance().getCachedToken())) {
                requestBuilder.addHeader("token", ImSessionManager.getInstance().getCachedToken());
            }
            // Only the "action" entry of params is used, as an extra token header, and nothing is
            // added to the query string. addHeader appends, so a request can carry two token
            // headers.
            if (params != null && params.containsKey("action")) {
                requestBuilder.addHeader("token", params.get("action"));
            }
            requestBuilder.addHeader("Content-Type", "application/json");

            requestBuilder.get().url(url);
            Request builder = requestBuilder.build();
            Response response = getClient().newCall(builder).execute();
            int statusCode = response.code();
            if (statusCode == 200) {
                if (response.body() != null) resultMap.put("10", response.body().string());
            } else if (statusCode / 100 == 3) {
                String newUrl = sameHostLocation(response);
                if (newUrl != null) {
                    // The same params are re-applied when following the accepted redirect.
                    resultMap.putAll(doGet(newUrl, params));
                } else {
                    resultMap.put("20", "状态码　：" + statusCode);
                }
            } else {
                resultMap.put("20", "状态码　：" + statusCode);
            }
            response.close();
        } catch (Exception e) {
            resultMap.put("20", e.getLocalizedMessage());
        }
        return resultMap;
    }

    /**
     * The "action" entry chooses the encoding. "json" sends param's toString() as a JSON body with
     * token headers, and "form" form-encodes param, which must be a Map<String, String>. Any other
     * value URL-encodes every entry of params itself. The "method" entry chooses PUT or POST.
     */
    public final Map<String, String> doPost(String url, Map<String, Object> params) {
        url = toHttp(url);
        Request.Builder requestBuilder = new Request.Builder();
        Map<String, String> resultMap = new HashMap<>();

        try {
            // Content-Type 根据 action 设置
            if ("json".equals(params.get("action"))) {
                requestBuilder.addHeader("Content-Type", "application/json");
                if (!TextUtils.isEmpty(ImSessionManager.getInstance().getCachedToken())) {
                    requestBuilder.addHeader("token", ImSessionManager.getInstance().getCachedToken());
                }
                // Added after the cached token, so both token headers may be sent.
                if (params.containsKey("token")) {
                    requestBuilder.addHeader("token", (String) params.get("token"));
                }
            } else if ("form".equals(params.get("action"))) {
                requestBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded");
            } else {
                requestBuilder.addHeader("Content-Type", "application/x-java-serialized-object");
            }
            requestBuilder.addHeader("siteid", ScreenUtil.lastLabel);

            // 构建 RequestBody
            RequestBody body = null;
            StringBuilder localStringBuilder = new StringBuilder();
            if (params != null) {
                if ("json".equals(params.get("action"))) {
                    // params.get("param") must be non-null, since its toString(), such as a
                    // JSONObject's text, becomes the body.
                    body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                            params.get("param").toString());
                } else if ("form".equals(params.get("action"))) {
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    // Unchecked cast. A param that is not a map throws ClassCastException, which
                    // is recorded under "20".
                    Map<String, String> m = (Map<String, String>) params.get("param");
                    for (String key : m.keySet()) {
                        formBuilder.add(key, m.get(key));
                    }
                    body = formBuilder.build();
                } else {
                    // Every entry is encoded, including action and method when present. For
                    // example {a="x y", b=1} yields "a=x+y&b=1" in the map's iteration order,
                    // because URLEncoder turns spaces into "+".
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        localStringBuilder.append(entry.getKey())
                                .append("=")
                                .append(URLEncoder.encode(entry.getValue() + "", "UTF-8"))
                                .append("&");
                    }
                    if (localStringBuilder.length() > 0) {
                        // Drops the trailing "&" left by the loop; an empty map leaves an empty
                        // body.
                        localStringBuilder.deleteCharAt(localStringBuilder.length() - 1);
                    }
                    body = RequestBody.create(MediaType.parse("application/x-java-serialized-object; charset=utf-8"),
                            localStringBuilder.toString());
                }
            }

            // POST or PUT
            String method = (String) params.get("method");
            // Only the exact lowercase "put" selects PUT. "PUT" or a missing method falls through
            // to POST.
            if (!TextUtils.isEmpty(method) && "put".equals(method)) {
                requestBuilder.put(body).url(url);
            } else {
                requestBuilder.post(body).url(url);
            }
            Request builder = requestBuilder.build();
            Response response = getClient().newCall(builder).execute();
            int statusCode = response.code();
            if (statusCode == 200) {
                if (response.body() != null) resultMap.put("10", response.body().string());
            } else if (statusCode / 100 == 3) {
                String newUrl = sameHostLocation(response);
                if (newUrl != null) {
                    // The redirected request re-sends the same params, including the body.
                    resultMap.putAll(doPost(newUrl, params));
                } else {
                    resultMap.put("20", "状态码　：" + statusCode);
                }
            } else {
                resultMap.put("20", "状态码　：" + statusCode);
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("20", e.getLocalizedMessage());
        }
        return resultMap;
    }

    /** 解析重定向地址，仅接受与当前请求同主机且不降级协议的地址 */
    private static String sameHostLocation(Response response) {
        String location = response.header("Location");
        if (location == null) {
            return null;
        }
        HttpUrl current = response.request().url();
        // resolve returns null when the Location cannot form a valid URL.
        HttpUrl target = current.resolve(location);
        if (target == null || !target.host().equalsIgnoreCase(current.host())
                || (current.isHttps() && !target.isHttps())) {
            return null;
        }
        return target.toString();
    }

    // ═══════════════════════════════════════════════════
    // 单例持有者
    // ═══════════════════════════════════════════════════

    public static class InstanceHolder {
        /**
         * Created eagerly when the holder class loads. The field is public and non-final, so it
         * can be replaced at runtime.
         */
        public static HttpClient instance = new HttpClient();

        public static HttpClient getInstance() {
            return instance;
        }
    }
}
