/*
 * Serializable bean holding one agent's profile fields and chat status, each stored as given by
 * its setter and returned unchanged by its getter, with no checks on the values.
 */
package model;

import java.io.Serializable;

/**
 * 客服信息：one agent taking part in the current conversation.
 */
public class WaiterInfo implements Serializable {
    private String userId;
    private String showName;
    private String portrait;
    private String signature;
    /**
     * The agent's chat status; 1 means in the conversation.
     */
    private int chatStatus;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Returns the raw stored int, which is 0 until setChatStatus is called; callers compare it
     * against 1 themselves.
     */
    public int getChatStatus() {
        return chatStatus;
    }

    public void setChatStatus(int chatStatus) {
        this.chatStatus = chatStatus;
    }
}
