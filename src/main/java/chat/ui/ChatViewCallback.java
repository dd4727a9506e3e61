package chat.ui;

import android.content.Intent;

import message.ChatMessage;

import java.util.List;

/**
 * Contract the chat logic uses to drive the chat screen. Several parameters have placeholder
 * names, so go by their types: addSystemMessage and setDuration take longs, and updateStatus takes
 * two strings.
 */
public interface ChatViewCallback {
    void addSystemMessage(int i, String s, long i1);

    void updateStatus(String s, String i);

    void showAgent(ChatMessage msg);

    void setTitle(String title);

    void addMessage(String msg, String time, int type);

    void showError(String error);

    void showEvaluation(String nickName, int status, int rating, int waiterId, String time, String leaveTime);

    void setRating(String nickName, int status, int rating);

    void clearChat();

    void showSessionList(List<ChatMessage> messages, ChatMessage currentMessage, ChatMessage previousMessage, int position);

    void setUnreadCount(int i);

    void setDuration(long msg);

    void setInputEnabled(boolean enabled);

    void showMessage(String msg);

    void scrollToBottom();

    void setConnected(boolean connected);

    void setLoading(boolean loading);

    void hideKeyboard();

    void refreshMenu();

    void onQueueChanged(int msg, String s);

    void openIntent(Intent data);

    void dismissDialog();

    void onReconnect();

    void launchIntent(Intent data);

}
