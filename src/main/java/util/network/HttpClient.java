/*
 * Sends synchronous POST requests through one shared OkHttpClient and reports the outcome as a map
 * instead of throwing. doRequest adds a JSON content type, the caller's headers and a siteid
 * header, then posts either an empty body or JSON text. On status 200 it stores the body under key
 * "10". On any other status or an exception it stores a message under key "20". A 3xx reply is
 * handled by calling doRequest again on its Location header.
 */
package util.network;

import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import app.util.ScreenUtil;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 *  网络请求客户端
 * 处理网络请求
 *
 */

public class HttpClient {

    public X509TrustManager trustManager;
    public SSLSocketFactory sslSocketFactory;
    /**
     * The field is static, so the first getClient call on any HttpClient builds the one client
     * that all instances share. trustManager and sslSocketFactory must be set before that call to
     * take effect.
     */
    public static OkHttpClient client = null;

    public final String downgradeToHttp(String url) {
        return url;
    }

    public final OkHttpClient getClient() {
        if (client == null) {
            // The second null test stops two threads that both saw null from each building a
            // client.
            synchronized (OkHttpClient.class) {
                if (client == null) {
                    client = buildClient();
                }
            }
        }
        return client;
    }

    public static HttpClient getInstance() {
        return ClientHolder.getInstance();
    }


    public HttpClient() {
    }

    public static class ClientHolder {
        public static HttpClient instance = new HttpClient();

        public static HttpClient getInstance() {
            return instance;
        }
    }


    public final OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        List<Protocol> protocolList = new ArrayList<>();
        protocolList.add(Protocol.HTTP_1_1);
        builder.protocols(protocolList);
        builder
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .followRedirects(true);

        // The custom TLS setup is applied only when both pieces are present; otherwise OkHttp's
        // default socket factory and trust manager are used.
        if (sslSocketFactory != null && trustManager != null) {
            builder.sslSocketFactory(sslSocketFactory, trustManager);
        }

        OkHttpClient client = builder.build();
        client.dispatcher().setMaxRequestsPerHost(10);
        return client;

    }

    public Map<String, String> request(String url, Map<String, String> params, Map<String, String> headers) {
        return doRequest(url, params, headers);
    }

    public final Map<String, String> doRequest(String url, Map<String, String> params, Map<String, String> headers) {
        url = downgradeToHttp(url);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        builder.addHeader("Content-Type", "application/json");

        Map<String, String> result = new HashMap<>();
        try {
            if (headers != null && headers.size() != 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            // OkHttp's addHeader rejects a null value, so an unset ScreenUtil.lastLabel surfaces
            // as an exception, which the catch below turns into a "20" result.
            builder.addHeader("siteid", ScreenUtil.lastLabel);

            RequestBody body = RequestBody.create(null, new byte[0]);
            // A JSON body is built only when params has action "json", taken from its "param" entry.
            // Otherwise the body is empty.
            if (params != null && "json".equals(params.get("action"))) {
                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.get("param"));
            }
            builder.post(body).url(url);
            Request request = builder.build();

            // execute blocks the calling thread until a response arrives or a timeout fires, so
            // this must not run on the Android main thread.
            Response response = getClient().newCall(request).execute();
            int status = response.code();
            if (status == 200) {
                // string() reads the whole body and closes it, so this path needs no explicit
                // close.
                result.put("10", Objects.requireNonNull(response.body()).string());
            } else if (status / 100 == 3) {
                String usefulUrl = response.headers().get("Location");
                response.close();
                result = doRequest(usefulUrl, params, headers);
            } else {
                response.close();
                result.put("20", "状态码　：" + status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.put("20", e.getLocalizedMessage());
        }
        return result;
    }

}
