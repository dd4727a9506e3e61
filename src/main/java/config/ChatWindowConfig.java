package config;

/**
 * 聊窗设置：the chat window settings of a site (webChat/{site}/sdk), filled by
 * ChatSettingsManager. Each switch is 1 for on and 0 for off; a new config has every function on.
 */
public class ChatWindowConfig {
    /**
     * 企业名称, shown as the window title.
     */
    public String companyName;
    /**
     * 企业logo url.
     */
    public String logo;
    /**
     * 是否自动连接: 0 connects on opening the window, 1 on the visitor's first message.
     */
    public int connectMode = 0;

    // 功能开关
    public int imageEnabled = 1;
    public int videoEnabled = 1;
    public int emojiEnabled = 1;
    public int voiceEnabled = 1;
    public int evaluateEnabled = 1;
    /**
     * 转人工.
     */
    public int transferEnabled = 1;
    public int enableVoiceRecognition = 1;
    /**
     * Where speech recognition sits: 0 sends what is recognised, 1 fills the edit box.
     */
    public int sttMode = 0;
    public int commonProblems = 1;
    public int enableInputGuide = 1;
    /**
     * Idle time in ms before the IM connection is dropped.
     */
    public long disconnectTime = 60 * 10 * 1000;
}
