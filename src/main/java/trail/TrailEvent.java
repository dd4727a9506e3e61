package trail;

import java.util.HashMap;
import java.util.Map;

/**
 * 轨迹事件：one visitor trail entry (page, order, product and event data) that TrailManager sends
 * to the trail server. Empty fields are left out of the payload.
 */
public class TrailEvent {
    public String siteId;
    public String oname;
    public String landing;
    public String qq;
    public String wechat;
    public String phone;
    public String email;

    // Web
    public String title;
    public String keyLevel;
    public String pageIdPrefix;
    public String userAgent;
    public String referrer;

    // 订单
    public String orderId;
    public String orderPrice;

    // 商品
    public String productId;
    public String productName;
    public String marketPrice;
    public String salePrice;
    public String imageUrl;
    public String category;
    public String brand;

    // 事件
    public String eventPageId;
    public String eh;
    public String ep;
    public String ei;
    public String ev;
    public String et;

    // 默认轨迹
    public String content;
    public String type;
    public String source;

    /**
     * 自定义参数, sent under Custom.
     */
    public Map<String, String> customParams = new HashMap<>();
}
