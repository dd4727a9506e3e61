package adconfig;

/**
 * Stand-in for the ad SDK wrapper's ad slot settings: which slot (position id) an ad is loaded for.
 * The positions are placeholders; no ad network is reached. The ecpm a stand-in ad reports is
 * the system property ad.ecpm (default 100).
 */
public class AdSettings {

    private final String position;

    private AdSettings(String position) {
        this.position = position;
    }

    public static AdSettings videoSetting() {
        return new AdSettings("reward_video");
    }

    public static AdSettings redVideoNativeSetting() {
        return new AdSettings("red_video_native");
    }

    public static AdSettings rewardNativeSetting() {
        return new AdSettings("reward_native");
    }

    public String getPosition() {
        return position;
    }

    public int getEcpm() {
        return Integer.getInteger("ad.ecpm", 100);
    }
}
