package config;

import adconfig.AdSettings;

/**
 * Stand-in for the ad SDK wrapper's rewarded video configuration: the slot settings a video is
 * loaded with now.
 */
public class VideoConfig {

    public static final VideoConfig instance = new VideoConfig();

    public AdSettings current() {
        return AdSettings.videoSetting();
    }
}
