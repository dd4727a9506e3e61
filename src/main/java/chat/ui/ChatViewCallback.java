/*
 * Declares the calls a chat controller makes on the screen: adding system and regular messages,
 * showing agent, queue and session-list state, toggling input, connection and loading indicators,
 * and launching intents. Implementations receive plain values and ChatMessage objects and decide
 * how to render them; the interface fixes no call order.
 */
package chat.ui;

import android.content.Intent;

import message.ChatMessage;

import java.util.List;

/**
 * Contract the chat logic uses to drive the chat screen.
 */
public interface ChatViewCallback {
    void addSystemMessage(int startOffLine, String systemTip, long timestamp);

    void showBottomHyperMedia(String url, String html);

    void showAgent(ChatMessage msg);

    void setTitle(String title);

    void addMessage(String url, String html, int position);

    void showError(String error);

    void showQueue(String leaveWay, int leaveMessage, int giveUpQueue, int showNums, String content, String waiterName);

    void setAgentStatus(String name, int status, int isNew);

    void loadRecentHistory();

    void showSessionList(List<ChatMessage> messages, ChatMessage currentMessage, ChatMessage previousMessage, int position);

    void setVisitorStatus(int status);

    void setDuration(long msg);

    void setInputEnabled(boolean enabled);

    void showMessage(String msg);

    void enterLeaveMessage();

    void setConnected(boolean connected);

    void setLoading(boolean loading);

    void onSettingsLoaded();

    void inviteEvaluation();

    void onQueueChanged(int action, String reason);

    void openIntent(Intent data);

    void dismissDialog();

    void onReconnect();

    void launchIntent(Intent data);

}
