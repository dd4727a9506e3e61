package config;

import java.util.List;

/**
 * 留言设置：the leave-message settings of a site, filled by ChatSettingsManager.
 */
public class LeaveMsgConfig {
    /**
     * Leaving a message is offered.
     */
    public boolean enabled;
    public int plan;
    /**
     * Leave-message page url.
     */
    public String url;
    /**
     * The form fields, in order: name, phone, email, content.
     */
    public List<LeaveMsgParam> params;
    /**
     * 1 shows the notice panel above the form.
     */
    public int showNotice;
    public String notice;
}
