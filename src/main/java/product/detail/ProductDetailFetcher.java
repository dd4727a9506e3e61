/*
 * Fetches a product's detail text over HTTP, using the cached session token and the trail server
 * address from the SDK parameters. The result is the value under key "10" of the response map. It
 * is an empty string when the token or product id is empty, when the request throws, or when that
 * key is absent.
 */
package product.detail;

import android.text.TextUtils;

import app.chat.ChatSdk;
import app.network.HttpClient;
import im.conversation.ImSessionManager;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

public class ProductDetailFetcher {
    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    public static ProductDetailFetcher instance;

    public static ProductDetailFetcher getInstance() {
        if (instance == null)
            instance = new ProductDetailFetcher();
        return instance;
    }

    /**
     * 同步调用
     */
    public String fetchDetail(String productId) {
        String token = ImSessionManager.getInstance().getCachedToken();
        String backDetail = "";
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(productId)) {
            long start = System.currentTimeMillis();
            String urlTrail = ImSessionManager.getInstance()
                    .getSdkParams("商品详情").get("trail_server");
            String detail_fetch_url = urlTrail + "/enterprises/" + ChatSdk.siteId
                + "/navigations/Product/" + productId;
            Map<String, String> params = new HashMap<String, String>();
            // The login token goes out as the "action" parameter.
            params.put("action", token);
            Map<String, String> result = null;
            try {
                result = HttpClient.getInstance().getWithParams(detail_fetch_url, params);
            } catch (Exception e) {
                Logger.e("商品详情").c("获取商品详情异常: %s", String.valueOf(e));
            }

            Logger.e("商品详情").c("获取商品详情url: %s ；结果：%s", detail_fetch_url, String.valueOf(result));
            if (result != null && result.containsKey("10")) {
                backDetail = result.get("10");
                // Elapsed time is logged only for a successful lookup.
                long end = System.currentTimeMillis();
                Logger.e("请求时间").c("网络获取到商品详情的时间：" + (end - start));
            }
        }
        return backDetail;
    }
}
