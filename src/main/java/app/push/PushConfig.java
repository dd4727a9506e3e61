package app.push;

/**
 * One entry of the push vendor's keys (imstatus/queryAppSecret).
 */
public class PushConfig {
    public String appKey;
    public String masterSecret;
    public int appPushType;
    public int deviceType;
    public String uSecret;
    public String url;
    public String xKey;
    public String xSecret;
    public String mKey;
    public String mSecret;
}
