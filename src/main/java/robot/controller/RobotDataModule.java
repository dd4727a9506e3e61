/*
 * Links the ChatManager singleton to a RobotVoiceController, acting as both the chat view and the
 * connection listener. Calls run in a fixed chain: loadConfig sends the site id, onSettingsLoaded
 * connects, and a change to connected requests the robot service. Errors, page ids, snapshots and
 * the newest session message are forwarded to the voice controller when one is set. The other view
 * callbacks are empty.
 */
package robot.controller;

import android.content.Intent;

import app.chat.ChatSdk;

import chat.ui.ChatManager;
import chat.ui.ChatViewCallback;

import message.ChatMessage;

import java.util.List;

import logging.Logger;

/**
 * 数据管理
 */
public class RobotDataModule implements ChatViewCallback, ChatManager.ConnectionListener {

    /**
     * Null until setVoiceController is called. RobotVoiceController.destroy sets it back to null,
     * so every forwarding callback checks it first.
     */
    public RobotVoiceController voiceController;
    public String templateId;

    /**
     * Registers this instance as the chat manager's view, so the callbacks below can start
     * arriving as soon as it is built.
     */
    public RobotDataModule() {
        ChatManager.getInstance().setChatView(this);
    }

    /**
     * 和机器人会话
     */
    public final void requestRobotService() {
        // The logged position is a separate literal from the one requested, so both must be
        // changed together.
        Logger.tag("DataModule").log("开始请求客服 position " + 33);
        ChatManager.getInstance().requestLocation(33);
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
        // The template id is also copied into the shared session when one exists; without a
        // session only this field is set.
        if (ChatSdk.getSession() != null) {
            ChatSdk.getSession().templateId = templateId;
        }
    }

    public void setVoiceController(RobotVoiceController voiceController) {
        this.voiceController = voiceController;
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Only a change to connected starts the robot request; a disconnect is ignored.
        if (connected) {
            Logger.tag("DataModule").log("IM 连接成功");
            requestRobotService();
        }
    }

    /**
     * A thin wrapper over requestConfig. The robot request happens later, once the settings load
     * and the connection comes up.
     */
    public void loadConfig() {
        requestConfig();
    }

    /**
     * 请求配置项
     */
    public final void requestConfig() {
        Logger.tag("DataModule").log("开始获取配置");
        // The site id is the only payload, and the result comes back through onSettingsLoaded.
        ChatManager.getInstance().sendRawEvent(ChatSdk.siteId);
    }

    @Override
    public void showError(String error) {
        // The error text goes to showCallDialog, which shows nothing when the text is empty.
        if (voiceController != null) {
            voiceController.showCallDialog(error);
        }
    }

    @Override
    public void onSettingsLoaded() {
        Logger.tag("DataModule").log("获取配置成功");
        connectServer();
    }

    @Override
    public void showMessage(String url) {
        // The url is passed on to openChatPage as the chat page id.
        if(voiceController!=null){
            voiceController.openChatPage(url);
        }
    }

    @Override
    public void showSessionList(List<ChatMessage> messageList, ChatMessage nowMessage, ChatMessage waiterMessage, int type) {
        // Only the newest message is forwarded; the list, the waiter message and the type are not
        // used here.
        if (nowMessage == null) return;
        if (voiceController != null) {
            voiceController.handleMessage(nowMessage);
        }
    }

    @Override
    public void addMessage(String url, String html, int position) {
        if (voiceController != null) {
            voiceController.showSnap(url, html, position);
        }
    }

    /**
     * The listener is set first so it is in place for the connection change that follows.
     */
    public final void connectServer() {
        ChatManager.getInstance().setConnectionListener(this);
        ChatManager.getInstance().connect();
    }

    @Override
    public void setAgentStatus(String name, int status, int isNew) {
        Logger.tag("DataModule").log("请求客服成功: " + name);
    }

    /**
     * This and the remaining view callbacks are empty and do nothing for this screen.
     */
    @Override
    public void openIntent(Intent intent) {

    }


    @Override
    public void onReconnect() {

    }

    @Override
    public void showBottomHyperMedia(String url, String html) {

    }

    @Override
    public void setDuration(long l) {

    }

    @Override
    public void setLoading(boolean loading) {

    }


    @Override
    public void onQueueChanged(int action, String reason) {

    }

    @Override
    public void setConnected(boolean connected) {

    }

    @Override
    public void setVisitorStatus(int status) {

    }

    @Override
    public void enterLeaveMessage() {

    }

    @Override
    public void addSystemMessage(int startOffLine, String systemTip, long timestamp) {

    }


    @Override
    public void setTitle(String title) {

    }

    @Override
    public void launchIntent(Intent intent) {

    }

    @Override
    public void setInputEnabled(boolean enabled) {

    }

    @Override
    public void showQueue(String leaveWay, int leaveMessage, int giveUpQueue, int showNums, String content, String waiterName) {

    }


    @Override
    public void showAgent(ChatMessage queueMessage) {

    }

    @Override
    public void inviteEvaluation() {

    }

    @Override
    public void loadRecentHistory() {

    }


    @Override
    public void dismissDialog() {

    }
}
