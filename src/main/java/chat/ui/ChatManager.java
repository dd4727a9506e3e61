package chat.ui;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorrolor.xnchatui.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.emoji.EmojiManager;
import app.event.BusEvent;
import app.event.TaskScheduler;
import app.callback.MessageListener;
import app.callback2.ImageListener;
import app.callback2.ListCallback;
import app.chat.ChatInitParams;
import app.chat.ChatSdk;
import app.chat.db.ChatDbManager;
import constant.ChatConstants;
import message.ChatMessage;
import app.chat.model.ChatMessage2;
import app.chat.payload.MessageIds;
import app.chatsettings.ChatSettingsManager;
import app.config.ChatFlags;
import conversation.ConversationRecord;
import model.WaiterInfo;
import app.flags.FlagHolder;
import config.LeaveMsgConfig;
import app.lifecycle.ActivityTracker;
import app.lifecycle2.AppLifecycleManager;
import app.listener.ChatConfig;
import app.listener.CobrowseCallback;
import app.listener.CobrowseListener;
import app.listener.EvaluateCallback;
import app.listener.EvaluateListener;
import app.listener.EventObserver;
import app.listener.FormCallback;
import app.listener.LifecycleListener;
import app.listener.MessageObserver;
import app.listener.PushCallback;
import app.listener.QueueCallback;
import app.listener.QueueListener;
import app.listener.RawMessageCallback;
import app.listener.RobotListener;
import app.listener.SessionHolder;
import app.listener.TransferListener;
import app.listener.UrlCallback;
import app.listener.VideoListener;
import logging.Logger;
import app.message3.EvaluationMessage;
import app.message3.SummaryMessage;
import app.messagecache.ReadReceiptCache;
import app.network.ThreadPoolManager;
import login.LoginListener;
import app.richtext.RichTextParser;
import app.server.FlashServerXmlParser;
import skin.SkinManager;
import app.lifecycle.PrefsHelper;
import app.skinfiles.SkinFiles;
import app.upload.FileUploader;
import app.util.Md5Util;
import chat.transfer.TransferBean;
import chat.transfer.TransferTimeoutMonitor;
import im.conversation.ImSessionManager;
import im.session.ChatSession;
import image.ImageUtils;
import message.media.UnicodeEscapes;
import ui.phone.EventHub;
import ui.phone.MessageJsonMapper;

/**
 * 类或接口说明：整个im ui 交互层，凡是跟ui交互相关功能可以摘抄进来.
 */
public class ChatManager implements MessageListener {
	public static ChatManager instance;
	public VideoListener videoListener;
	public SessionHolder sessionHolder;
	public FormCallback formCallback;
	public CobrowseCallback cobrowseCallback;
	public QueueListener queueListener;
	public EvaluateCallback evaluateCallback;
	public ImageListener imageListener;
	/** 接待开始时间 */
	public long replyStartTime;
	public long lastMsgTime;
	public LoginListener sessionCallback;
	public ConnectionListener connectionListener;
	public LoginListener pendingRequest;
	public LifecycleListener lifecycleListener;
	public int notificationIcon;
	public HashMap<String, String> unreadMsgMap;
	public ChatConfig chatConfig;
	public int unreadBase;
	public String robotMsgText;
	public EventObserver uiCallback;
	public QueueCallback queueCallback;
	public ChatCloseListener historyListener;
	public RawMessageCallback messageListener;
	public TransferListener transferListener;
	public CobrowseListener cobrowseListener;
	public UrlCallback urlCallback;
	public PushCallback pushCallback;
	public EvaluateListener evaluateListener;
	public RobotListener robotListener;
	public int lastWaiterStatus = -2;
	public String waiterName = "";
	public boolean chatMode = false;
	public Context appContext = null;
	public String lastRobotMsgId = "";
	public String lastPushMsg = "";
	public String pendingKfMsg = "";
	public boolean pushEnabled = true;
	public Map<String, String> pushNotifyIds = null;
	public ChatViewCallback chatView = null;
	public Handler mainHandler = null;
	public List<MessageObserver> messageObservers = new ArrayList<>();
	public Map<String, ChatMessage> displayedMsgs = new ConcurrentHashMap<>();
	/**
	 * 正在发送中的消息
	 */
	public Hashtable<String, ChatMessage> sendingMsgs = new Hashtable<>();
	public long lastSysMsgTime = 0L;
	/**
	 * 接待时长list
	 */
	public List<Long> replyDurations = new ArrayList<>();
	public Map<String, ChatMessage> pendingMsgs = new LinkedHashMap<>();
	public int notificationId = 1;

	public ChatManager() {
		ImSessionManager.getInstance().setUiCallback(this);
	}

	public static ChatManager getInstance() {
		if (instance == null) {
			instance = new ChatManager();
		}
		return instance;
	}

	@Override
	public void notifyAgentJoin(String responseMsg, String description) {
		try {
			JSONObject body = new JSONObject(description).getJSONObject("body");
			int cooptype = body.optInt("cooptype", 1);
			body.optString("converid", "");
			int operation = body.optInt("operation");
			String desc = body.optString("description");
			JSONObject targets = body.optJSONObject("targets");
			targets.optString("targetid", "");
			targets.optString("targetname");
			if (3 == cooptype && chatView != null) {
				chatView.onQueueChanged(operation, desc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void parseAndStoreMessage(String topic, Map<String, ChatMessage> msgMap, JSONObject object) {
		String waiterId;
		String fromuserName;
		ChatMessage chatMessage;
		String converId;
		String msgId;
		String desc;
		long msgTime;
		try {
			AppLifecycleManager.getInstance().dispatchEvent(2);
			String msgContent = object.optString("msgContent", "");
			if (TextUtils.isEmpty(msgContent)) {
				return;
			}
			int msgType = object.optInt("msgType", 11);
			object.optInt("superMsgType", 1);
			msgId = object.optString("msgId", "");
			msgTime = object.optLong("msgTime", 0L);
			String toUser = object.optString("toUsers", "");
			converId = object.optString("converId", "");
			if (converId.isEmpty()) {
				converId = object.optString("converid", "");
			}
			waiterId = object.optString("waiterId", "");
			boolean isShow;
			if (!TextUtils.isEmpty(converId)) {
				ConversationRecord record = getChatState().getConversationInfo(converId);
				if (record != null) {
					record.updateActiveTime(System.currentTimeMillis());
				}
				isShow = converId.startsWith(ChatSdk.getSession().templateId) || msgMap == null;
				if (msgMap == null && !converId.contains(ChatSdk.getSession().templateId)) {
					isShow = false;
				}
			} else {
				isShow = true;
			}
			if (!TextUtils.isEmpty(ChatSdk.getSession().converId)
					&& !converId.equals(ChatSdk.getSession().converId)) {
				isShow = false;
			}
			if (10010 == msgType) {
				msgType = 11;
			}
			JSONObject contentObject = new JSONObject(msgContent);
			boolean hasFromUser = contentObject.has("fromuser");
			chatMessage = null;
			if (hasFromUser) {
				fromuserName = contentObject.optJSONObject("fromuser").optString("showname", "");
			} else {
				fromuserName = null;
			}
			if (11 == msgType) {
				int sys = contentObject.optInt("sys", -1);
				if (sys == 3) {
					return;
				}
				String resultStr = contentObject.optString("message", "");
				if (resultStr.contains("<p>") && resultStr.contains("</p>")) {
					resultStr = resultStr.replace("<p>", "").replace("</p>", "").replace("<br>", "").replace("</br>", "");
				}
				JSONArray arrays = new RichTextParser().parse(resultStr);
				chatMessage = new ChatMessage();
				if (contentObject.has("extend")) {
					String extend = contentObject.optString("extend");
					JSONObject extendObj = new JSONObject(extend);
					if (extendObj.has("btn")) {
						JSONObject btn = extendObj.optJSONObject("btn");
						int robToCstomer = btn.optInt("type");
						String robotToCustomerText = btn.optString("text");
						chatMessage.isShowRobotTag = robToCstomer == 1;
						chatMessage.showRobotText = robotToCustomerText;
					}
				}
				chatMessage.msgType = 11;
				chatMessage.superMsgType = 2;
				chatMessage.msgID = msgId;
				chatMessage.userName = fromuserName;
				chatMessage.sys = sys;
				chatMessage.converID = converId;
				int usertype = contentObject.optInt("usertype", 1);
				for (int i = 0; i < arrays.length(); i++) {
					JSONObject rich = arrays.getJSONObject(i);
					if (rich.optString("richType").equals("image")) {
						String picUrl = rich.optString("data");
						ChatMessage picMsg = new ChatMessage();
						picMsg.msgType = 12;
						picMsg.picName = Md5Util.md5(picUrl) + ".png";
						picMsg.msgID = msgId + Md5Util.md5(picUrl);
						picMsg.thumbPath = ChatSdk.getSession().picthumbdir + picMsg.picName;
						picMsg.msgContent = picMsg.picName;
						picMsg.thumbUrl = picUrl;
						picMsg.sourceUrl = picUrl;
						picMsg.filePath = picMsg.thumbPath;
						picMsg.filesize = String.valueOf(0);
						picMsg.extension = "";
						picMsg.sys = sys;
						picMsg.superMsgType = 2;
						picMsg.userName = fromuserName;
						picMsg.msgTime = msgTime - 2L;
						picMsg.converID = converId;
						applySendStatus(picMsg, contentObject);
						applySuperMsgType(picMsg, usertype);
						arrays.remove(i);
						// 移除后下一项前移到当前下标
						i--;
						showMessage(picMsg);
					}
				}
				if (arrays.length() == 0) {
					return;
				}
				chatMessage.msgContent = arrays.toString();
				applySendStatus(chatMessage, contentObject);
				applySuperMsgType(chatMessage, usertype);
			} else if (17 == msgType) {
				chatMessage = new ChatMessage();
				JSONObject content = new JSONObject(msgContent);
				String filename = chatMessage.msgContent = content.optString("message");
				filename = filename.toLowerCase();
				if (filename.endsWith(".mp3")) {
					chatMessage.msgType = 13;
					chatMessage.thumbUrl = content.optString("url");
					chatMessage.thumbPath = content.optString("filepath");
					chatMessage.filesize = content.optString("size");
					chatMessage.duration = 0.0F;
				} else if (filename.endsWith(".mp4")) {
					chatMessage.msgType = 14;
					chatMessage.msgContent = content.optString("message");
					chatMessage.thumbUrl = content.optString("url");
					chatMessage.picPath = ChatSdk.getSession().picthumbdir
							+ Md5Util.md5(chatMessage.thumbUrl) + ".jpg";
					chatMessage.sourceUrl = content.optString("url");
					chatMessage.videoPath = ChatSdk.getSession().videodir + chatMessage.msgContent;
					chatMessage.filesize = content.optString("size");
					chatMessage.duration = 0.0F;
				} else if (!filename.endsWith(".png") && !filename.endsWith(".jpg")
						&& !filename.endsWith(".jpeg") && !filename.endsWith(".gif")
						&& !filename.endsWith(".bmp")) {
					chatMessage.msgType = 17;
					chatMessage.filesize = content.optString("size");
					chatMessage.sourceUrl = content.optString("url");
					chatMessage.msgContent = content.optString("message");
				} else {
					chatMessage.msgType = 12;
					chatMessage.msgContent = chatMessage.picName = content.optString("message");
					chatMessage.thumbPath = content.optString("filepath");
					chatMessage.thumbUrl = content.optString("url");
					chatMessage.sourceUrl = content.optString("url");
					chatMessage.filePath = content.optString("filepath");
					chatMessage.filesize = content.optString("size");
				}
				chatMessage.msgID = msgId;
				chatMessage.sys = content.optInt("sys");
				chatMessage.userName = fromuserName;
				chatMessage.converID = ChatSdk.getSession().converId;
				if (ChatSdk.logLevel == 1) {
					chatMessage.superMsgType = 2;
				} else {
					chatMessage.superMsgType = 2;
				}
				int usertype = contentObject.optInt("usertype", 1);
				applySendStatus(chatMessage, contentObject);
				applySuperMsgType(chatMessage, usertype);
			} else if (12 == msgType) {
				chatMessage = new ChatMessage();
				chatMessage.msgType = 12;
				chatMessage.msgID = msgId;
				JSONObject imageObject = new JSONObject(msgContent);
				chatMessage.msgContent = chatMessage.picName = imageObject.optString("message");
				chatMessage.thumbPath = imageObject.optString("picthumbpath");
				chatMessage.thumbUrl = imageObject.optString("url");
				chatMessage.sourceUrl = imageObject.optString("sourceurl");
				chatMessage.filePath = imageObject.optString("picpath");
				chatMessage.filesize = imageObject.optString("size");
				chatMessage.extension = imageObject.optString("extension");
				chatMessage.sys = imageObject.optInt("sys");
				int usertype = imageObject.optInt("usertype", 1);
				chatMessage.superMsgType = 2;
				chatMessage.userName = fromuserName;
				chatMessage.converID = converId;
				applySendStatus(chatMessage, imageObject);
				applySuperMsgType(chatMessage, usertype);
			} else if (13 == msgType) {
				chatMessage = new ChatMessage();
				chatMessage.msgType = 13;
				chatMessage.msgID = msgId;
				JSONObject voiceJso = new JSONObject(msgContent);
				chatMessage.msgContent = chatMessage.picName = voiceJso.optString("message");
				chatMessage.thumbUrl = voiceJso.optString("url");
				chatMessage.thumbPath = voiceJso.optString("path");
				chatMessage.filesize = voiceJso.optString("size");
				chatMessage.duration = voiceJso.optInt("duration");
				chatMessage.sys = voiceJso.optInt("sys");
				int usertype = voiceJso.optInt("usertype", 2);
				chatMessage.superMsgType = 2;
				chatMessage.userName = fromuserName;
				chatMessage.converID = converId;
				applySendStatus(chatMessage, voiceJso);
				applySuperMsgType(chatMessage, usertype);
			} else if (msgType == 14) {
				JSONObject content = new JSONObject(msgContent);
				chatMessage = new ChatMessage();
				chatMessage.msgID = msgId;
				chatMessage.userName = fromuserName;
				chatMessage.msgType = 14;
				if (content.has("data")) {
					JSONObject information = content.getJSONObject("data");
					JSONObject srcInfo = information.getJSONObject("srcFileProperties");
					try {
						JSONObject ssInfo = information.getJSONObject("screenshotProperties");
						chatMessage.picName = ssInfo.optString("fileName");
						chatMessage.thumbUrl = ssInfo.optString("url");
						chatMessage.picPath = ssInfo.optString("path");
					} catch (Exception e) {
						e.printStackTrace();
					}
					chatMessage.videoPath = srcInfo.optString("path");
					chatMessage.videoUrl = srcInfo.optString("url");
				} else {
					chatMessage.thumbUrl = content.optString("url");
					chatMessage.sourceUrl = content.optString("sourceurl");
					chatMessage.duration = content.optInt("duration");
					chatMessage.videoPath = content.optString("videoPath");
					chatMessage.picPath = content.optString("picPath");
					if (TextUtils.isEmpty(chatMessage.picPath)) {
						chatMessage.picPath = ChatSdk.getSession().picthumbdir
								+ Md5Util.md5(chatMessage.thumbUrl) + ".jpg";
					}
					if (TextUtils.isEmpty(chatMessage.videoPath)) {
						chatMessage.videoPath = ChatSdk.getSession().videodir
								+ Md5Util.md5(chatMessage.thumbUrl) + ".mp4";
					}
				}
				chatMessage.msgContent = Md5Util.md5(chatMessage.thumbUrl);
				chatMessage.sendStatus = content.optInt("sendstatus");
				int usertype = content.optInt("usertype", 2);
				chatMessage.converID = converId;
				applySendStatus(chatMessage, content);
				applySuperMsgType(chatMessage, usertype);
				chatMessage.sys = content.optInt("sys", -1);
			} else if (msgType == 10) {
				if (ChatSdk.logLevel == 2) {
					LeaveMsgConfig leaveMsgConfig = ImSessionManager.getInstance().getServiceLocator()
							.getMessageRegistry().leaveMsgConfig;
					if (leaveMsgConfig != null) {
						if (leaveMsgConfig.enabled) {
							chatMessage = sendSystemMessage("swiftTRobotFailed",
									appContext.getResources().getString(R.string.xn_swiftTorobot2), msgTime);
						} else {
							chatMessage = sendSystemMessage("swiftTRobotFailed",
									appContext.getResources().getString(R.string.xn_swiftTorobot), msgTime);
						}
					}
					if (chatView != null && isShow) {
						chatView.setConnected(false);
					}
				}
			} else if (msgType == 15) {
				chatMessage = new ChatMessage();
				chatMessage.userName = fromuserName;
				chatMessage.msgType = 15;
				chatMessage.msgID = msgId;
				chatMessage.sys = contentObject.optInt("sys", 0);
				chatMessage.converID = converId;
				int usertype = contentObject.optInt("usertype", 1);
				// 评价引导语
				if (contentObject.has("template_auto") && 1 == contentObject.optInt("template_auto")) {
					chatMessage.template_auto = 1;
					chatMessage.xn_cmtid = contentObject.optInt("xn_cmtid");
					chatMessage.position = contentObject.optInt("position");
					chatMessage.template_data = contentObject.optString("template_data");
				} else {
					int position = contentObject.optInt("position");
					String url = contentObject.optString("hyperurl");
					String html = contentObject.optString("hyperhtml");
					if (position != 10 && position != 11) {
						chatMessage.position = position;
						String[] strs = contentObject.optString("message").split("##");
						chatMessage.hyperurl = url;
						chatMessage.hyperhtml = html;
						if (strs.length > 1) {
							chatMessage.msgContent = chatMessage.hypertext = strs[1];
						}
					} else if (!TextUtils.isEmpty(html) && chatView != null && isShow) {
						chatView.addMessage(url, html, position);
						return;
					}
					// 快照
					try {
						String fromSnapHtml = contentObject.optString("snaphyperhtml", "");
						String hyperUrlSnap = contentObject.optString("hyperUrlSnap", "");
						Logger.get("超媒体").print("超媒体链接html = " + fromSnapHtml);
						if (!TextUtils.isEmpty(fromSnapHtml) && chatView != null && isShow) {
							chatView.addMessage(hyperUrlSnap, fromSnapHtml, position);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				applySendStatus(chatMessage, contentObject);
				applySuperMsgType(chatMessage, usertype);
			} else {
				Logger.get("接收消息ui层-系统消息").json(msgContent);
				int sys = contentObject.optInt("sys", -1);
				if (sys == 4) {
					String resultStr = contentObject.optString("message",
							converId + "     " + ChatSdk.getSession().converId);
					if (ChatSdk.logLevel == 1 && !TextUtils.isEmpty(resultStr)) {
						sendSystemMessage("evaluate", resultStr, msgTime);
						return;
					}
				} else if (sys == 5) {
					if (ChatSdk.logLevel == 2) {
						if (!TextUtils.isEmpty(ChatSdk.getSession().converId)) {
							String str = contentObject.optString("message", "");
							if (str.contains("result")) {
								return;
							}
							if (chatView != null && isShow) {
								chatView.addSystemMessage(0, str, msgTime);
							}
						}
						return;
					}
					if (ChatSdk.logLevel == 1 && !TextUtils.isEmpty(msgContent)) {
						try {
							sendSystemMessage("evaluate", contentObject.optString("message", ""), msgTime);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (sys == 6) {
					if (ChatSdk.logLevel == 1) {
						String result = contentObject.optString("message");
						if (!TextUtils.isEmpty(result)) {
							sendSystemMessage("conversationsum", result, msgTime);
						} else {
							sendSystemMessage("conversationsum", result, msgTime);
						}
					}
				} else if (sys == 3) {
					chatMessage = null;
				} else if (sys != 1 && sys == 9 && ChatSdk.logLevel == 2) {
					robotMsgText = contentObject.optString("message");
					Logger.get("发送消息-转人工").print("robotmsg=" + robotMsgText);
					if (msgId.equals(lastRobotMsgId)) {
						return;
					}
					lastRobotMsgId = msgId;
					if (TextUtils.isEmpty(robotMsgText)) {
						return;
					}
					chatMessage = sendSystemMessage("swiftToRobot", robotMsgText, msgTime);
				}
			}
			if (msgType == 15 && chatMessage.position == 1000) {
				if (chatView != null && isShow) {
					chatView.showBottomHyperMedia(chatMessage.hyperurl, chatMessage.hyperhtml);
				}
				return;
			}
			if (chatMessage == null) {
				return;
			}
			chatMessage.toUser = toUser;
			chatMessage.msgTime = msgTime;
			if (isShow) {
				if (msgMap == null) {
					showMessage(chatMessage);
					if (ImSessionManager.getInstance().getStatusHelper().isChatVisible()) {
						ReadReceiptCache.getInstance().addPendingAck(chatMessage.msgID, chatMessage, 1000L);
					} else {
						ReadReceiptCache.getInstance().addPendingMessage(chatMessage.msgID, chatMessage);
					}
				} else {
					msgMap.put(chatMessage.msgID, chatMessage);
				}
			}
			Resources res = appContext.getResources();
			// 通知栏展示的消息摘要
			if (chatMessage.msgType == 12) {
				desc = res.getString(R.string.nt_picture_message);
			} else if (chatMessage.msgType == 14) {
				desc = res.getString(R.string.nt_video_message);
			} else if (chatMessage.msgType == 15) {
				desc = res.getString(R.string.nt_hypermedia_message);
			} else if (chatMessage.msgType == 17) {
				desc = res.getString(R.string.nt_text_message);
			} else if (chatMessage.msgType == 13) {
				desc = res.getString(R.string.nt_voice_message);
			} else if (chatMessage.msgType == 11) {
				if (chatMessage.superMsgType == 0) {
					desc = contentObject.optString("message");
				} else if (chatMessage.isPicText) {
					JSONArray contentJson = new JSONArray(chatMessage.msgContent);
					contentJson.getJSONObject(0);
					desc = "";
					for (int index = 0; index < contentJson.length(); index++) {
						JSONObject j = contentJson.getJSONObject(index);
						String text1 = j.optString("text", "");
						String richtype = j.optString("richType", "");
						if (!TextUtils.isEmpty(text1.trim())) {
							desc += text1;
						} else if (TextUtils.isEmpty(text1.trim()) && richtype.equals("image")) {
							if (TextUtils.isEmpty(desc.trim())) {
								desc += appContext.getResources().getString(R.string.xn_function_picture);
							}
							break;
						}
					}
				} else {
					JSONArray contentJson = new JSONArray(chatMessage.msgContent);
					contentJson.getJSONObject(0);
					desc = "";
					for (int index = 0; index < contentJson.length(); index++) {
						JSONObject j = contentJson.getJSONObject(index);
						String text1 = j.optString("text", "");
						j.optString("richType", "");
						if (!TextUtils.isEmpty(text1.trim())) {
							desc += text1;
						}
					}
				}
			} else {
				desc = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		String fromId;
		try {
			fromId = converId.substring(0, converId.lastIndexOf("_"));
		} catch (Exception e) {
			return;
		}
		try {
			boolean isOffline;
			if (msgMap == null && !ActivityTracker.getInstance().isAppForeground() && chatMessage.msgType != 19
					&& !ActivityTracker.getInstance().isChatVisible() && !pendingMsgs.containsKey(chatMessage.msgID)) {
				pendingMsgs.put(chatMessage.msgID, chatMessage);
				if (!ChatSdk.logEnabled) {
					notifyNewMessage(fromId, fromuserName, desc, 2, chatMessage.msgID);
				}
				isOffline = true;
			} else {
				isOffline = false;
			}
			ChatSession session = getChatState();
			if (msgMap == null && (!ActivityTracker.getInstance().isAppForeground()
					|| !ImSessionManager.getInstance().getStatusHelper().isChatVisible())) {
				Logger.get("未读消息").print("templateId: %s; jso： %s", fromId, object);
				boolean is = ChatSdk.retryCount == 0;
				if (getChatState().newMsgId == null && !chatMessage.msgID.equals("logo")
						&& !chatMessage.msgID.equals("goodsinfo") && !chatMessage.msgID.equals("historytip")) {
					Logger.get("UI刷新").print("新消息定位：%s", chatMessage.toString());
					getChatState().setUnReadNewMsg(chatMessage.msgID, chatMessage.msgTime);
				}
				boolean isHot = false;
				if (session != null && session.unReadMsgNum == 0) {
					Map<String, ChatMessage2> chatMap = buildChatListMap();
					if (chatMap != null && chatMap.size() != 0 && chatMap.containsKey(is ? fromId : waiterId)) {
						unreadBase = Integer.parseInt(chatMap.get(is ? fromId : waiterId).unreadCount);
						recordUnreadMsg(session, msgId, desc);
						Logger.get("未读消息").print("templateId: %s; unreadnum： %s", is ? fromId : waiterId,
								session.unReadMsgNum);
					}
				} else if (session != null) {
					recordUnreadMsg(session, msgId, desc);
					Logger.get("未读消息").print("templateId= %s; unreadnum= %s", fromId, session.unReadMsgNum);
				}
				if (ChatSdk.logLevel == 2) {
					ChatSettingsManager settings = ImSessionManager.getInstance().getServiceLocator().getMessageRegistry();
					ChatDbManager.getInstance().waitForCurrentDb().updateTemplate(fromId,
							settings.chatConfig.companyName,
							ChatDbManager.getInstance().getVistorTemplateTableName(), session.waiterId,
							session.waitername, desc, "" + chatMessage.msgTime, 2, true);
					if (this.queueCallback != null && (!pendingMsgs.containsKey(chatMessage.msgID) || isOffline)) {
						pendingMsgs.put(chatMessage.msgID, chatMessage);
						boolean result = !TextUtils.isEmpty(ChatSdk.sdkKeyPrefix) && is
								&& fromId.contains(ChatSdk.sdkKeyPrefix);
						QueueCallback queueCallback = this.queueCallback;
						String templateIdOrWaiterId = is ? fromId : waiterId;
						queueCallback.onQueueState(templateIdOrWaiterId, fromuserName, desc, msgTime,
								session.unReadMsgNum, result);
						isOffline = true;
					}
					if (messageObservers.size() != 0 && (!pendingMsgs.containsKey(chatMessage.msgID) || isOffline)) {
						pendingMsgs.put(chatMessage.msgID, chatMessage);
						if (!TextUtils.isEmpty(ChatSdk.sdkKeyPrefix) && is && fromId.contains(ChatSdk.sdkKeyPrefix)) {
							isHot = true;
						}
						for (MessageObserver o : messageObservers) {
							o.onNewMessage(is ? fromId : waiterId, session.templateName, session.waiterId,
									fromuserName, session.waiterIconUrl, desc, msgTime, session.unReadMsgNum, isHot);
						}
					}
				}
			}
			if (chatMessage.sys == 4 && ChatSdk.logLevel == 1) {
				sendSystemMessage("inviteEvaluation", chatMessage.msgContent, msgTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServerPush() {
		ChatViewCallback view = chatView;
		if (view != null) {
			view.onSettingsLoaded();
		}
	}

	public final void sendMessageAsync(final ChatMessage chatMessage) {
		EventHub.getInstance(ChatConstants.CHAT_EVENT_TYPE).dispatch(1004, chatMessage.msgTime);
		final String templateId = ChatSdk.getSession().templateId;
		final String userId = getCachedUserId();
		ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {

			@Override
			public void run() {
				String converid = ChatSdk.getSession().converId;
				try {
					JSONObject content = new JSONObject();
					content.put("createTime", chatMessage.msgTime);
					content.put("sys", 0);
					boolean is2;
					switch (chatMessage.msgType) {
						case 11:
							content.put("message", chatMessage.msgContent);
							content.put("sendstatus", 0);
							content.put("cbData", chatMessage.cbData);
							is2 = true;
							break;
						case 12: {
							if (ChatSdk.getSession().netStatus == 0) {
								is2 = false;
								break;
							}
							if (chatView != null) {
								chatView.setLoading(true);
							}
							if (!chatMessage.filePath.endsWith("gif")) {
								chatMessage.filePath = ImageUtils.saveThumbnail(chatMessage.filePath);
							}
							content.put("sendstatus", 0);
							content.put("sourceurl", chatMessage.sourceUrl);
							content.put("url", chatMessage.thumbUrl);
							content.put("size", chatMessage.filesize);
							content.put("picpath", chatMessage.filePath);
							content.put("picthumbpath", chatMessage.thumbPath);
							content.put("isEmotion", chatMessage.isemotion);
							content.put("message", chatMessage.msgContent);
							content.put("sys", 0);
							ImSessionManager.getInstance().storeMessage(chatMessage.subMsgType,
									chatMessage.customResId, chatMessage.msgType, content.toString(),
									chatMessage.superMsgType, chatMessage.msgID, chatMessage.converID, templateId);
							long time = System.currentTimeMillis();
							String bodyImg = new FileUploader().upload(chatMessage.filePath,
									FileUploader.FileType.PICTURE);
							Logger.debug("图片上传耗时: " + (System.currentTimeMillis() - time));
							is2 = false;
							if (!TextUtils.isEmpty(bodyImg)) {
								try {
									if (bodyImg.contains("url")) {
										JSONObject j1 = new JSONObject();
										j1 = new JSONObject(bodyImg);
										JSONObject js2 = j1.getJSONObject("data");
										chatMessage.thumbUrl = js2.getJSONObject("thumbnailImage").optString("url");
										chatMessage.sourceUrl = js2.getJSONObject("srcFile").optString("url", "");
										chatMessage.msgContent = js2.getJSONObject("thumbnailImage")
												.optString("fileName");
										chatMessage.filesize = js2.getJSONObject("thumbnailImage")
												.optString("fileSize");
										content.put("sendstatus", 0);
										content.put("sourceurl", chatMessage.sourceUrl);
										content.put("url", chatMessage.thumbUrl);
										content.put("size", chatMessage.filesize);
										content.put("picpath", chatMessage.filePath);
										content.put("picthumbpath", chatMessage.thumbPath);
										content.put("isEmotion", chatMessage.isemotion);
										content.put("message", chatMessage.msgContent);
										is2 = true;
									}
								} catch (Exception e) {
									is2 = false;
								}
							}
							break;
						}
						case 13: {
							content.put("sendstatus", 0);
							content.put("sourceurl", chatMessage.thumbUrl);
							content.put("url", chatMessage.sourceUrl);
							content.put("size", chatMessage.filesize);
							content.put("path", chatMessage.filePath);
							content.put("duration", chatMessage.duration);
							content.put("message", chatMessage.msgContent);
							content.put("sys", 0);
							ImSessionManager.getInstance().storeMessageIfCurrentUser(chatMessage.subMsgType,
									chatMessage.customResId, chatMessage.msgType, content.toString(),
									chatMessage.superMsgType, chatMessage.msgID, chatMessage.converID, templateId,
									userId);
							String bodyVoice = ImSessionManager.getInstance().translateText(chatMessage.filePath,
									FileUploader.FileType.VOICE);
							is2 = false;
							if (!TextUtils.isEmpty(bodyVoice)) {
								try {
									JSONObject js1 = new JSONObject();
									js1 = new JSONObject(bodyVoice);
									JSONObject js2 = js1.getJSONObject("data");
									chatMessage.thumbUrl = js2.getJSONObject("srcFile").optString("url", "");
									chatMessage.msgContent = js2.getJSONObject("srcFile").optString("fileName");
									try {
										chatMessage.sourceUrl = js2.getJSONObject("targetFile").optString("url", "");
									} catch (Exception e) {
										chatMessage.sourceUrl = js2.getJSONObject("srcFile").optString("url", "");
									}
									content.put("sendstatus", 0);
									content.put("sourceurl", chatMessage.thumbUrl);
									content.put("url", chatMessage.sourceUrl);
									content.put("size", chatMessage.filesize);
									content.put("path", chatMessage.filePath);
									content.put("duration", chatMessage.duration);
									content.put("message", chatMessage.msgContent);
									is2 = true;
								} catch (Exception e) {
									is2 = false;
								}
							}
							break;
						}
						case 14: {
							content.put("sendstatus", 0);
							content.put("url", chatMessage.thumbUrl);
							content.put("picPath", chatMessage.picPath);
							content.put("sourceurl", chatMessage.videoUrl);
							content.put("videoPath", chatMessage.videoPath);
							content.put("duration", chatMessage.duration);
							content.put("message", chatMessage.msgContent);
							content.put("sys", 0);
							ImSessionManager.getInstance().storeMessage(chatMessage.subMsgType,
									chatMessage.customResId, chatMessage.msgType, content.toString(),
									chatMessage.superMsgType, chatMessage.msgID, chatMessage.converID, templateId);
							String bodyVedio = ImSessionManager.getInstance().translateText(chatMessage.videoPath,
									FileUploader.FileType.VEDIO);
							is2 = false;
							if (!TextUtils.isEmpty(bodyVedio)) {
								try {
									JSONObject js2 = new JSONObject(bodyVedio).getJSONObject("data");
									try {
										chatMessage.thumbUrl = js2.getJSONObject("screenshotProperties")
												.optString("url");
									} catch (Exception e) {
										e.printStackTrace();
									}
									JSONObject videoInfo = js2.getJSONObject("srcFileProperties");
									chatMessage.videoUrl = videoInfo.optString("url");
									videoInfo.optInt("playTime", 0);
									content.put("sendstatus", 0);
									content.put("url", chatMessage.thumbUrl);
									content.put("picPath", chatMessage.picPath);
									content.put("sourceurl", chatMessage.videoUrl);
									content.put("videoPath", chatMessage.videoPath);
									content.put("duration", chatMessage.duration);
									content.put("message", chatMessage.msgContent);
									is2 = true;
								} catch (Exception e) {
									is2 = false;
								}
							}
							break;
						}
						default:
							is2 = true;
							break;
					}
					sendingMsgs.put(chatMessage.msgID, chatMessage);
					content.optBoolean("msg_recall", false);
					if (ChatSdk.getSession().netStatus != 0 && is2 && !"historytip".equals(chatMessage.msgID)) {
						ImSessionManager.getInstance().sendChatMessage(chatMessage.subMsgType,
								chatMessage.customResId, chatMessage.msgType, content.toString(),
								chatMessage.superMsgType, chatMessage.msgID, chatMessage.converID,
								getCurrentUserId(), chatMessage.isShow);
						if (chatView != null) {
							chatView.setLoading(sendingMsgs.size() != 0);
						}
					} else {
						chatMessage.sendStatus = 2;
						ImSessionManager.getInstance().storeMessageIfCurrentUser(chatMessage.subMsgType, chatMessage.customResId,
								chatMessage.msgType, content.toString(), chatMessage.superMsgType, chatMessage.msgID,
								chatMessage.converID, templateId, userId);
						onSendResult(chatMessage.msgID, false, 0L);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void handleConfig(JSONObject iq) {
		// 3 表示被人接待
		if (iq != null && 3 == iq.optInt("cooptype")) {
			iq.optString("taskid");
			iq.optInt("operation");
			String converId = iq.optString("converid");
			TransferBean transferBean = new TransferBean();
			transferBean.setConverId(converId);
			TransferTimeoutMonitor.getInstance().notifyCancel(transferBean);
		}
	}

	public void forwardMessage(String richtext, String converId) {
		ImSessionManager.getInstance().sendRatingMessage(richtext, converId);
	}

	@Override
	public void onConversationInfo(String type, String jsonString, boolean isNewConversation) {
		String converId;
		JSONObject conversationJson;
		int newConver;
		int converType;
		int evaluated;
		int status;
		int forbiddend;
		int initiativeUseable;
		boolean initiativeForApp;
		int enforcementUseable;
		boolean enforcementForApp;
		String templateId;
		ChatSession session;
		JSONArray members;
		ConversationRecord conversationInfo;
		List<WaiterInfo> waiters;
		String requestId;
		String newTemplateId;
		String customerId;
		String templateName;
		try {
			AppLifecycleManager.getInstance().dispatchEvent(2);
			if (0L == lastSysMsgTime) {
				lastSysMsgTime = MessageIds.correctedTimeMillis();
			}
			chatMode = false;
			Logger.get("接收消息ui层-5001").json(jsonString);
			session = getChatState();
			JSONObject body = new JSONObject(jsonString).getJSONObject("body");
			converId = body.optString("converid");
			body.optInt("type");
			conversationJson = body.getJSONObject("conversationInfo");
			newConver = conversationJson.optInt("newconver");
			conversationJson.optLong("servertime");
			conversationJson.optInt("summarized");
			long startTime = conversationJson.optLong("starttime");
			newTemplateId = conversationJson.optString("templateid");
			converType = conversationJson.optInt("convertype");
			conversationJson.optInt("supervised");
			requestId = conversationJson.optString("requestid");
			conversationJson.optString("name");
			customerId = conversationJson.optString("customerid");
			conversationJson.optString("siteid");
			templateName = conversationJson.optString("templatename",
					ImSessionManager.getInstance().getServiceLocator().getMessageRegistry().chatConfig.companyName);
			evaluated = conversationJson.optInt("evaluated");
			status = conversationJson.optInt("status");
			forbiddend = conversationJson.optInt("forbiddend");
			try {
				int sendRead = conversationJson.optInt("sendRead", 1);
				ReadReceiptCache.getInstance().enabled = sendRead;
			} catch (Exception e) {
				e.printStackTrace();
			}
			JSONObject evaluateMethod = conversationJson.optJSONObject("evaluatemethod");
			if (evaluateMethod.has("initiative")) {
				JSONObject initiative = evaluateMethod.optJSONObject("initiative");
				initiativeUseable = initiative.optInt("useable");
				JSONArray terminal = initiative.optJSONArray("terminal");
				int length = terminal.length();
				initiativeForApp = false;
				for (int i = 0; i < length; i++) {
					try {
						if (terminal.getInt(i) == 2) {
							initiativeForApp = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				initiativeUseable = 0;
				initiativeForApp = false;
			}
			if (evaluateMethod.has("enforcement")) {
				JSONObject enforcement = evaluateMethod.optJSONObject("enforcement");
				enforcementUseable = enforcement.optInt("useable");
				JSONArray terminal = enforcement.optJSONArray("terminal");
				int length = terminal.length();
				enforcementForApp = false;
				for (int i = 0; i < length; i++) {
					try {
						if (terminal.getInt(i) == 2) {
							enforcementForApp = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				enforcementUseable = 0;
				enforcementForApp = false;
			}
			if (conversationJson.has("shopExtent")) {
				JSONObject shopExtent;
				try {
					shopExtent = new JSONObject(conversationJson.optString("shopExtent"));
				} catch (Exception e) {
					e.printStackTrace();
					shopExtent = null;
				}
				ChatSdk.getSession().shopid = shopExtent.optString("shopId");
				ChatSdk.getSession().shopFlag = shopExtent.optInt("flag", 0);
			}
			templateId = ChatSdk.getSession().templateId;
			session.isQueuing = false;
			members = conversationJson.optJSONArray("members");
			if (ChatSdk.logLevel != 2) {
				ChatSdk.converCustomerMap.put(converId, customerId);
				if (ChatSdk.getSession().toUser.equals(customerId)) {
					ChatSdk.getSession().converId = converId;
					ChatSdk.getSession().templateId = converId.substring(0, converId.lastIndexOf("_"));
					ChatSdk.getSession().templateName = templateName;
					ChatSdk.getSession().forbiddend = forbiddend;
					ChatSdk.getSession().conversation_starttime = startTime;
					for (int i = 0; i < members.length(); i++) {
						JSONObject member = members.getJSONObject(i);
						if (2 == member.optInt("type") && member.has("startpage")) {
							ChatSdk.getSession().startPageTitle = member.optJSONObject("startpage")
									.optString("pagetitle");
						}
					}
					if (chatView != null) {
						chatView.dismissDialog();
						chatView.setInputEnabled(true);
						return;
					}
				}
				return;
			}
			conversationInfo = session.getConversationInfo(converId);
			conversationInfo.updateActiveTime(System.currentTimeMillis());
			conversationInfo.setConverId(converId);
			conversationInfo.setConversationJson(jsonString);
			conversationInfo.setStartTime(startTime);
			conversationInfo.setForbidden(forbiddend);
			waiters = new ArrayList<>();
			session.waiterList = waiters;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			String localRequestId = session.getTargetId2RequestIdMap(templateId);
			Logger.get("接收消息ui层-5001").print("请求的requestid: " + localRequestId + "  返回的requestid: " + requestId);
			if (!requestId.equals(localRequestId)) {
				try {
					Logger.get("接收消息ui层-5001").print("本地的会话ID : " + ChatSdk.getSession().converId
							+ "  返回的会话ID : " + converId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(ChatSdk.getSession().converId)
						|| !converId.equals(ChatSdk.getSession().converId)) {
					return;
				}
			}
			ChatSdk.getSession().converId = converId;
			session.templateName = templateName;
			if (TextUtils.isEmpty(ChatSdk.getSession().templateId)
					|| !ChatSdk.getSession().templateId.equals(newTemplateId)) {
				ChatSdk.getSession().templateId = newTemplateId;
				if (chatView != null) {
					chatView.loadRecentHistory();
				}
			}
			ChatSdk.getSession().customerId = customerId;
			conversationInfo.setRequestId(requestId);
			conversationInfo.setTemplateId(ChatSdk.getSession().templateId);
			if (5 == status) {
				try {
					if (session.conversationInfoMap.containsKey(converId)) {
						session.removeConversationByConverId(converId);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ChatSdk.getSession().forbiddend = forbiddend;
			conversationInfo.setEvaluated(evaluated);
			if (initiativeForApp && initiativeUseable != 0) {
				conversationInfo.setEvaluatedFlag(true);
			} else {
				conversationInfo.setEvaluatedFlag(false);
			}
			if (enforcementForApp && enforcementUseable != 0) {
				conversationInfo.setEnforceEvaluate(true);
			} else {
				conversationInfo.setEnforceEvaluate(false);
			}
			int length = members.length();
			for (int i = 0; i < length; i++) {
				JSONObject member = members.getJSONObject(i);
				int memberType = member.optInt("type");
				if (memberType == 3) {
					session.waiterType = 3;
					memberType = 1;
				} else if (memberType == 1) {
					session.waiterType = 1;
				}
				lastWaiterStatus = member.optInt("chatstatus", -1);
				if (memberType != 1) {
					if (2 == memberType && converId.startsWith(ChatSdk.getSession().templateId)) {
						Logger.debug("当前访客状态 = %d", lastWaiterStatus);
					}
					continue;
				}
				waiterName = member.optString("showname", waiterName = member.optString("username", ""));
				String userId = member.optString("userid", "");
				String signature = member.has("signature") ? member.optString("signature", "") : "";
				String portrait;
				if (member.has("portrait")) {
					portrait = member.optString("portrait", "");
				} else {
					portrait = "";
				}
				if (lastWaiterStatus == 1) {
					WaiterInfo waiterInfo = new WaiterInfo();
					waiterInfo.setUserId(userId);
					waiterInfo.setShowName(waiterName);
					waiterInfo.setPortrait(portrait);
					waiterInfo.setChatStatus(lastWaiterStatus);
					waiterInfo.setSignature(signature);
					waiters.add(waiterInfo);
				}
				Logger.debug("当前客服状态 = %d, 客服名称 = %s", lastWaiterStatus, waiterName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (converType != 0) {
			if (lastWaiterStatus == 5 || lastWaiterStatus == 0) {
				lastWaiterStatus = 1;
			}
		} else if (lastWaiterStatus == 5) {
			lastWaiterStatus = 0;
		}
		try {
			String logo = conversationJson.optString("logo");
			String signature = conversationJson.optString("signature");
			String externalName = conversationJson.optString("externalname");
			if (chatView != null) {
				if (forbiddend == 1) {
					session.removeConversationByConverId(converId);
					chatView.enterLeaveMessage();
				} else {
					int isNew = !isNewConversation ? 0 : newConver;
					if (waiters.size() > 1) {
						waiterName = "more";
						String names = "";
						for (int i = 0; i < waiters.size(); i++) {
							names = names + waiters.get(i).getShowName() + ",";
						}
						session.waiterSignature = names.substring(0, names.length() - 1);
						session.waiterIconUrl = "";
					}
					if (waiters.size() != 0) {
						lastWaiterStatus = 1;
					}
					if (waiters.size() == 1) {
						waiterName = waiters.get(0).getShowName();
						session.waiterId = waiters.get(0).getUserId();
						session.waiterSignature = waiters.get(0).getSignature();
						session.waiterIconUrl = waiters.get(0).getPortrait();
						lastWaiterStatus = 1;
					}
					if (!TextUtils.isEmpty(logo)) {
						waiterName = externalName;
						session.waiterSignature = signature;
						session.waiterIconUrl = logo;
					}
					chatView.setAgentStatus(waiterName, lastWaiterStatus, isNew);
				}
			}
			if (!TextUtils.isEmpty(ChatSdk.getSession().kfSendMsg)) {
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ChatManager.getInstance().promptLeaveMsg(ChatSdk.getSession().kfSendMsg, 1, 2, false);
						if (ChatSdk.getSession().showWaiterMsgToVisitor) {
							ChatManager.this.sendVisitorText(ChatSdk.getSession().kfSendMsg,
									MessageIds.generateMessageId(), false);
						}
						ChatSdk.getSession().kfSendMsg = "";
					}
				}, 400L);
			}
			if (!TextUtils.isEmpty(ChatSdk.getSession().visitorSendMsg)) {
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ChatManager.this.sendVisitorText(ChatSdk.getSession().visitorSendMsg,
								MessageIds.generateMessageId(), ChatSdk.getSession().showVisitorSendMsg);
						ChatSdk.getSession().visitorSendMsg = "";
					}
				}, 400L);
			}
			if (pendingRequest != null) {
				pendingRequest.onSuccess();
				pendingRequest = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void rejectVideoChat() {
		ImSessionManager.getInstance().sendVideoTaskUpdate(ChatSdk.getSession().converId, 3,
				appContext.getResources().getString(R.string.nt_reject_video_chat));
		sendCallText(ChatSdk.appContext.getString(R.string.nt_reject_video_chat), 1);
	}

	@Override
	public void onEvaluationInvitation(String siteId, String jsonString) {
		try {
			Logger.get("接收消息ui层-5031").json(jsonString);
			if (isOtherTemplate(new JSONObject(jsonString).getJSONObject("body").optString("converid", ""))) {
				return;
			}
			if (chatView != null) {
				chatView.inviteEvaluation();
			}
		} catch (Exception e) {
		}
	}

	public void releaseEvaluate() {
		if (evaluateListener != null) {
			evaluateListener = null;
		}
	}

	public void releaseRobotListener() {
		if (robotListener != null) {
			robotListener = null;
		}
	}

	public void releaseVideoListener() {
		if (videoListener != null) {
			videoListener = null;
		}
	}

	public void showMessage(ChatMessage chatMessage) {
		if (chatMessage == null) {
			return;
		}
		try {
			if (!chatMessage.isShow) {
				return;
			}
			boolean visible;
			if (ChatSdk.logLevel == 2) {
				visible = TextUtils.isEmpty(chatMessage.converID)
						|| chatMessage.converID.contains(ChatSdk.getSession().templateId);
			} else {
				visible = ChatSdk.logLevel == 1 && (TextUtils.isEmpty(chatMessage.converID)
						|| chatMessage.converID.contains(ChatSdk.getSession().templateId)
						|| TextUtils.isEmpty(chatMessage.toUser)
						|| chatMessage.toUser.length() != 0 && chatMessage.toUser.equals(ChatSdk.getSession().toUser));
			}
			if (visible) {
				if (ChatSdk.logLevel == 1 && chatView != null && !chatMessage.msgID.equals("conversationsum")
						&& !chatMessage.msgID.startsWith("aa")) {
					chatView.setVisitorStatus(1);
				}
				if (chatMessage.msgTime <= 0L) {
					chatMessage.msgTime = MessageIds.correctedTimeMillis();
				}
				if (ChatSdk.logLevel == 1 && chatMessage.msgID.equals("conversationsum")) {
					chatMessage.msgID = "conversationsum" + MessageIds.generateMessageId();
				}
				if (ChatSdk.logLevel == 2 && chatMessage.sys != 0) {
					for (Map.Entry<String, ChatMessage> entry : displayedMsgs.entrySet()) {
						String msgContent = entry.getValue().msgContent;
						if (chatMessage.msgContent != null && msgContent != null
								&& chatMessage.msgContent.equals(msgContent)) {
							displayedMsgs.remove(entry.getValue().msgID);
							break;
						}
					}
					if (chatMessage.sys == 1) {
						lastSysMsgTime = chatMessage.msgTime;
					}
				}
				if (chatMessage.msgID.equals("logo") && displayedMsgs.containsKey("logo")) {
					return;
				}
				if (displayedMsgs.containsKey("msgPredict")) {
					if (chatMessage.msgID.equals("msgPredict")) {
						return;
					}
					if (!chatMessage.msgID.startsWith("as")) {
						displayedMsgs.remove("msgPredict");
					}
				}
				displayedMsgs.put(chatMessage.msgID, chatMessage);
				List<ChatMessage> list = new ArrayList<>();
				for (Map.Entry<String, ChatMessage> entry : displayedMsgs.entrySet()) {
					ChatMessage value = entry.getValue();
					if (ChatSdk.logLevel == 2 && (!TextUtils.isEmpty(value.toUser)
							&& !value.toUser.contains(ChatSdk.getSession().templateId)
							|| !TextUtils.isEmpty(value.converID)
							&& !value.converID.contains(ChatSdk.getSession().templateId))) {
						Logger.info("一个会话,出现两种 templateId !toUser=" + value.toUser + "; converID="
								+ value.converID + "; templateId=" + ChatSdk.getSession().templateId);
						continue;
					}
					list.add(value);
				}
				Collections.sort(list, new Comparator<ChatMessage>() {
					@Override
					public int compare(ChatMessage lhs, ChatMessage rhs) {
						return Long.compare(lhs.msgTime, rhs.msgTime);
					}
				});
				if (chatView != null) {
					Logger.get("UI刷新").print("addMsgQuenu,消息内容：%s", chatMessage.toString());
					chatView.showSessionList(list, chatMessage, chatMessage, 2);
				}
			}
			if (ChatSdk.logLevel == 1) {
				if (chatMessage.superMsgType == 2 && replyStartTime == 0L) {
					replyStartTime = System.currentTimeMillis();
				}
				if (chatMessage.superMsgType == 1 && replyStartTime != 0L) {
					long currentTimeMillis = System.currentTimeMillis();
					replyDurations.add(Long.valueOf(currentTimeMillis - replyStartTime));
					replyStartTime = 0L;
				}
				try {
					notifyAverageReplyTime();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void releaseUrlCallback() {
		if (urlCallback != null) {
			urlCallback = null;
		}
	}

	public final void notifyAverageReplyTime() throws Exception {
		if (chatView != null && replyDurations.size() != 0) {
			List<Long> list = new ArrayList<>();
			list.addAll(replyDurations);
			long total = 0L;
			if (replyStartTime != 0L) {
				list.add(Long.valueOf(System.currentTimeMillis() - replyStartTime));
			}
			if (replyDurations.size() == 1) {
				chatView.setDuration(list.get(0));
				return;
			}
			for (Long duration : list) {
				total += duration;
			}
			chatView.setDuration(total / list.size());
		}
	}

	public void releaseSessionCallback() {
		if (sessionCallback != null) {
			sessionCallback = null;
		}
	}

	public void resendFailedMessages() {
		List<Map.Entry<String, ChatMessage>> entries = new ArrayList<>(sendingMsgs.entrySet());
		for (Map.Entry<String, ChatMessage> entry : entries) {
			ChatMessage chatMessage = entry.getValue();
			if (chatMessage.sendStatus == 0) {
				chatMessage.sendStatus = 2;
				showMessage(chatMessage);
				ImSessionManager.getInstance().saveMessageRecord(chatMessage.msgID, chatMessage.sendStatus,
						chatMessage.msgTime);
				TransferListener listener = this.transferListener;
				if (listener != null && chatMessage.msgType == 11) {
					listener.onSendResult(true, chatMessage.msgContent);
				}
			}
		}
		for (Map.Entry<String, ChatMessage> entry : entries) {
			sendingMsgs.remove(entry.getKey());
		}
	}

	public void releaseQueueListener() {
		if (queueListener != null) {
			queueListener = null;
		}
	}

	public final void recordUnreadMsg(ChatSession session, String msgId, String text) {
		if (unreadMsgMap == null) {
			unreadMsgMap = new HashMap<>();
		}
		unreadMsgMap.put(msgId, text);
		session.unReadMsgNum = unreadBase + unreadMsgMap.size();
	}

	public void releaseEvaluateCallback() {
		if (evaluateCallback != null) {
			evaluateCallback = null;
		}
	}

	public final boolean isDifferentId(String converId, String templateId) {
		return !converId.equals(templateId);
	}

	public void removeMessages(String... msgIds) {
		if (msgIds != null && displayedMsgs.size() != 0) {
			synchronized (this) {
				boolean removed = false;
				for (String msgId : msgIds) {
					if (displayedMsgs.containsKey(msgId)) {
						displayedMsgs.remove(msgId);
						removed = true;
					}
				}
				if (!removed) {
					return;
				}
				List<ChatMessage> list = new ArrayList<>();
				for (Map.Entry<String, ChatMessage> entry : displayedMsgs.entrySet()) {
					list.add(entry.getValue());
				}
				Collections.sort(list, new Comparator<ChatMessage>() {
					@Override
					public int compare(ChatMessage lhs, ChatMessage rhs) {
						return Long.compare(lhs.msgTime, rhs.msgTime);
					}
				});
				if (chatView != null) {
					chatView.showSessionList(list, null, null, 1);
				}
			}
		}
	}

	public final boolean isOtherTemplate(String converId) {
		return !converId.contains(ChatSdk.getSession().templateId);
	}

	public void requestLocation(final int location) {
		ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
			@Override
			public void run() {
				Logger.get("请求客服").print("请求客服 333333 location = " + location);
				ImSessionManager.getInstance().requestCustomerService(location);
			}
		});
	}

	/**
	 * 请求聊窗设置：设置加载完后经 onServerPush 通知界面（ChatViewCallback.onSettingsLoaded）。
	 */
	public void sendRawEvent(final String siteId) {
		ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
			@Override
			public void run() {
				ImSessionManager.getInstance().getServiceLocator().getMessageRegistry().loadSettings(siteId, ChatManager.this);
			}
		});
	}

	/**
	 * 初始化连接：IM已连接时直接通知连接监听，否则发起连接，连上后由 onSessionState 通知。
	 */
	public void connect() {
		if (ImSessionManager.getInstance().isConnected) {
			onSessionState(true, 0);
		} else {
			ImSessionManager.getInstance().autoLogin(0);
		}
	}

	/**
	 * 清除当前会话id（关闭聊窗后）。
	 */
	public void clearConversationId() {
		if (ChatSdk.getSession() != null) {
			ChatSdk.getSession().converId = "";
		}
	}

	public void clearMessages() {
		Map<String, ChatMessage> map = displayedMsgs;
		if (map != null) {
			map.clear();
		}
	}

	public void saveShowKfName(FlagHolder holder) {
		if (holder == null) {
			return;
		}
		try {
			boolean b = holder.enabled;
			ChatSdk.getSession().isShowKFName = b;
			ImSessionManager.getInstance().writeStoredValue("isShowKFName", b, "localConfig");
			if (chatView != null) {
				chatView.onReconnect();
			}
		} catch (Exception e) {
			Logger.info("saveLocalConfig抛异常");
		}
	}

	public void resetMessages() {
		Map<String, ChatMessage> map = displayedMsgs;
		if (map != null && !map.isEmpty()) {
			displayedMsgs.clear();
			replyDurations.clear();
		}
		resendFailedMessages();
	}

	public void sendEvaluationForm(String content, int formType, String formName, int formStatus,
			String itemValue) {
		ImSessionManager.getInstance().sendOperationMessage(content, formType, formName, formStatus, itemValue);
	}

	public void clearUnread() {
		HashMap<String, String> map = unreadMsgMap;
		if (map != null) {
			map.clear();
		}
		unreadBase = 0;
	}

	public void sendTextToWaiter(String msg) {
		ImSessionManager.getInstance().sendDefaultTrail(msg);
	}

	public final ChatMessage buildTextMessage(String text, String msgID) {
		ChatMessage chatMessage = new ChatMessage();
		JSONArray array = new JSONArray();
		JSONObject object = new JSONObject();
		try {
			object.put("text", text);
			object.put("textSize", 14);
			object.put("textStyles", "");
			object.put("richType", "");
			object.put("data", "");
			array.put(object);
			chatMessage.msgContent = array.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		chatMessage.msgType = 11;
		chatMessage.superMsgType = 2;
		chatMessage.msgID = msgID;
		chatMessage.msgTime = MessageIds.correctedTimeMillis();
		chatMessage.converID = ChatSdk.getSession().converId;
		chatMessage.sys = 0;
		return chatMessage;
	}

	public void sendMessageByType(int msgType, String content) {
		if (11 == msgType) {
			sendTextMessage(content);
		} else {
			String fileName = "";
			if (12 == msgType) {
				try {
					JSONObject object = new JSONObject(content);
					String imgUrl = object.optString("imgUrl", "");
					String imgName = object.optString("imgName", "");
					ChatMessage chatMessage = new ChatMessage();
					chatMessage.msgType = 12;
					chatMessage.superMsgType = 1;
					chatMessage.msgContent = imgName;
					chatMessage.sourceUrl = imgUrl;
					chatMessage.thumbUrl = imgUrl;
					chatMessage.msgTime = MessageIds.correctedTimeMillis();
					chatMessage.msgID = MessageIds.generateMessageId();
					chatMessage.isemotion = 0;
					chatMessage.sys = 0;
					chatMessage.converID = ChatSdk.getSession().converId;
					chatMessage.isShow = true;
					showMessage(chatMessage);
					sendRemoteFileMessage(chatMessage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (17 == msgType) {
				String fileUrl = "";
				int size;
				try {
					JSONObject object = new JSONObject(content);
					fileUrl = object.optString("fileUrl");
					fileName = object.optString("fileName");
					object.optInt("notText");
					size = object.optInt("size");
				} catch (Exception e) {
					e.printStackTrace();
					size = 0;
				}
				ChatMessage chatMessage = new ChatMessage();
				chatMessage.msgType = 17;
				chatMessage.msgID = MessageIds.generateMessageId();
				chatMessage.sys = 0;
				chatMessage.sourceUrl = fileUrl;
				chatMessage.msgContent = fileName;
				chatMessage.filesize = String.valueOf(size);
				chatMessage.converID = ChatSdk.getSession().converId;
				chatMessage.superMsgType = 1;
				showMessage(chatMessage);
				sendRemoteFileMessage(chatMessage);
			}
		}
	}

	public ChatMessage buildVisitorMessage(String text, String msgId) {
		return buildMessage(text, msgId, "");
	}

	public final void sendRemoteFileMessage(ChatMessage chatMessage) {
		try {
			JSONObject content = new JSONObject();
			content.put("createTime", chatMessage.msgTime);
			content.put("sys", 0);
			content.put("sendstatus", 0);
			content.put("sourceurl", chatMessage.sourceUrl);
			content.put("url", chatMessage.thumbUrl);
			content.put("size", chatMessage.filesize);
			content.put("picpath", chatMessage.filePath);
			content.put("picthumbpath", chatMessage.thumbPath);
			content.put("isEmotion", chatMessage.isemotion);
			content.put("message", chatMessage.msgContent);
			sendingMsgs.put(chatMessage.msgID, chatMessage);
			ImSessionManager.getInstance().sendChatMessage(chatMessage.subMsgType, chatMessage.customResId,
					chatMessage.msgType, content.toString(), chatMessage.superMsgType, chatMessage.msgID,
					chatMessage.converID, getCurrentUserId(), chatMessage.isShow);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ChatMessage buildMessage(String message, String msgId, String cbData) {
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.msgType = 11;
		chatMessage.superMsgType = 1;
		chatMessage.msgContent = UnicodeEscapes.encodeEmojiEscapes(message);
		chatMessage.msgID = msgId;
		chatMessage.msgTime = MessageIds.correctedTimeMillis();
		chatMessage.converID = ChatSdk.getSession().converId;
		chatMessage.sys = 0;
		chatMessage.cbData = cbData;
		return chatMessage;
	}

	/**
	 * Sends a template answer (an option, a product) with its callback data. Type 0 also shows
	 * the text as the visitor's message; a data-only send (empty text, e.g. type 2 from a pop-up)
	 * is not shown.
	 */
	public void sendCallbackData(String text, int type, String cbData) {
		ChatMessage chatMessage = buildMessage(text, MessageIds.generateMessageId(), cbData);
		chatMessage.isShow = type == 0 && !TextUtils.isEmpty(text);
		sendMessageAsync(chatMessage);
		if (chatMessage.isShow) {
			showMessage(chatMessage);
		}
	}

	/**
	 * What the visitor is typing, before it is sent (ChatOperator, on every text change): passed on
	 * as pre-input, which the agent sees as a typing preview. Nothing is shown in the list.
	 */
	public void sendRobotText(String text) {
		ImSessionManager.getInstance().sendPreInputMessage(text);
	}

	public void sendTextToRobot(String info) {
		sendTextMessage(info);
	}

	public final void terminateConversation() {
		ConversationRecord info = getCurrentConversation();
		if (info != null) {
			info.setEvaluatedFlag(false);
			if (chatView != null) {
				ChatUiHelper.getInstance().onConversationEnded(appContext);
			}
		}
	}

	public void sendPicture(String pic, String picthumb, int isemotion) {
		sendPictureMessage(pic, picthumb, isemotion, MessageIds.generateMessageId());
	}

	public void sendPrompt(int i) {
		if (chatMode) {
			ImSessionManager.getInstance().sendQueueExit(i);
		}
	}

	public void sendPictureMessage(String pic, String picthumb, int isemotion, String msgId) {
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.msgType = 12;
		chatMessage.superMsgType = 1;
		chatMessage.thumbPath = picthumb;
		chatMessage.filePath = pic;
		chatMessage.msgTime = MessageIds.correctedTimeMillis();
		chatMessage.msgID = msgId;
		chatMessage.isemotion = isemotion;
		chatMessage.sys = 0;
		chatMessage.converID = ChatSdk.getSession().converId;
		sendMessageAsync(chatMessage);
		showMessage(chatMessage);
	}

	public void applySendStatus(ChatMessage chatMessage, JSONObject contentObject) {
		if (contentObject.has("sendstatus")) {
			chatMessage.sendStatus = contentObject.optInt("sendstatus", -1);
			if (chatMessage.sendStatus != 1) {
				chatMessage.sendStatus = 2;
			}
		} else {
			chatMessage.sendStatus = 1;
		}
	}

	public void sendStatusText(String text) {
		ImSessionManager.getInstance().sendLeaveMessage(text);
	}

	public final void applySuperMsgType(ChatMessage chatMessage, int usertype) {
		if (ChatSdk.logLevel == 2) {
			if (usertype == 2) {
				chatMessage.superMsgType = 1;
			} else {
				chatMessage.superMsgType = 2;
			}
		} else if (usertype == 2) {
			chatMessage.superMsgType = 2;
		} else {
			chatMessage.superMsgType = 1;
		}
	}

	// 机器人转人工
	public void swiftTorobot() {
		if (getChatState().waiterType == 3) {
			String msgId = MessageIds.generateMessageId();
			ImSessionManager.getInstance().sendTransferToAgent(ChatSdk.getSession().converId,
					ImSessionManager.getInstance().getCurrentUserId(), ChatSdk.getSession().templateId,
					appContext.getResources().getString(R.string.xn_swifttorobot), msgId);
			sendLocalSystemMsg(appContext.getResources().getString(R.string.xn_swifttorobot), msgId);
			ChatManager.getInstance().removeMessages("swiftTRobotFailed", "queen", "offline", "serverfailed");
			sendSystemMessage("swiftToRobot", appContext.getResources().getString(R.string.xn_swifttorobot_ing), 0L);
		}
	}

	/**
	 * 获取服务 配置信息
	 */
	public JSONObject readServerConfig(Context mContext) {
		JSONObject values = null;
		try {
			values = FlashServerXmlParser.parseFlashServers(mContext.getAssets().open("xnsdkconfig.xml"));
			Logger.get("服务器地址").json(values.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return values;
	}

	public void sendFileMessages(String converId, List<SummaryMessage.SummaryEntry> listSelected, String message) {
		ImSessionManager.getInstance().sendSummaryMessage(converId, listSelected, message);
	}

	public ChatSession getChatState() {
		return ImSessionManager.getInstance().getConversationInfoStore();
	}

	public ChatMessage sendSystemMessage(String noticeId, String msg, long serverTime) {
		removeMessages(noticeId);
		showMessage(buildSystemMessage(noticeId, msg, serverTime));
		return null;
	}

	public ConversationRecord getCurrentConversation() {
		if (TextUtils.isEmpty(ChatSdk.getSession().converId)) {
			return null;
		}
		return getChatState().getConversationInfo(ChatSdk.getSession().converId);
	}

	public void sendSystemNotice(String noticeId, String msg) {
		if (TextUtils.isEmpty(noticeId)) {
			return;
		}
		if (!"logo".equals(noticeId) || !ChatSdk.soundEnabled) {
			sendSystemMessage(noticeId, msg, MessageIds.correctedTimeMillis());
		}
	}

	@Override
	public void onConnected() {
		LifecycleListener listener = lifecycleListener;
		if (listener != null) {
			listener.onConnect();
		}
	}

	/**
	 * 读取服务器地址
	 */
	public String readFlashServerUrl(Context mContext) {
		String url = null;
		try {
			JSONObject values = readServerConfig(mContext);
			Iterator<String> it = values.keys();
			while (it.hasNext()) {
				String key = it.next().toString();
				if (key.contains("@@")) {
					url = values.getString(key);
					Logger.get("服务器地址").print("服务器地址,flashserverurl=" + url);
					return url;
				}
			}
		} catch (Exception e) {
		}
		return url;
	}

	public void sendTextMessage(String text) {
		sendVisitorText(text, MessageIds.generateMessageId(), true);
	}

	@Override
	public void handlePacket(JSONObject response) {
		try {
			// 3 表示被人接待
			if (response != null && 3 == response.optInt("cooptyper", 3)) {
				String taskid = response.optString("taskid");
				String converid = response.optString("converid");
				JSONArray targets = response.getJSONArray("targets");
				for (int i = 0; i < targets.length(); i++) {
					JSONObject o = targets.getJSONObject(i);
					if (2 == o.optInt("type")) {
						String targetId = o.optString("targetid");
						TransferBean transferBean = new TransferBean();
						transferBean.setCooptype(3);
						transferBean.setTargetId(targetId);
						transferBean.setTargetType(2);
						transferBean.setTaskId(taskid);
						transferBean.setConverId(converid);
						TransferTimeoutMonitor.getInstance().notifyStart(transferBean);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestRemoteData(final String key) {
		ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
			@Override
			public void run() {
				String result = ImSessionManager.getInstance().fetchRemoteData(key);
				ChatViewCallback view = ChatManager.this.chatView;
				if (view != null) {
					view.setTitle(result);
				}
			}
		});
	}

	public void sendVisitorText(String message, String msgId, boolean isShow) {
		if (TextUtils.isEmpty(msgId)) {
			return;
		}
		if (interceptSwiftToRobot(message)) {
			return;
		}
		ChatMessage chatMessage = buildVisitorMessage(message, msgId);
		chatMessage.isShow = isShow;
		sendMessageAsync(chatMessage);
		if (isShow) {
			showMessage(chatMessage);
		}
	}

	@Override
	public void onMemberStatus(String siteId, String jsonString) {
		try {
			Logger.get("接收消息ui层-5006").json(jsonString);
			JSONObject body = new JSONObject(jsonString).getJSONObject("body");
			String converid = body.optString("converid", "");
			JSONObject member = body.getJSONObject("member");
			int chatstatus = member.optInt("chatstatus");
			String userId = member.optString("userid");
			int type2 = member.optInt("type");
			if (chatView != null && ChatSdk.logLevel == 2 && type2 == 1) {
				if (isOtherTemplate(converid)) {
					return;
				}
				if (chatstatus == lastWaiterStatus) {
					return;
				}
				lastWaiterStatus = chatstatus;
				ChatSession session = getChatState();
				List<WaiterInfo> waiterList = session.waiterList;
				if (waiterList != null) {
					for (int i = 0; i < waiterList.size(); i++) {
						if (waiterList.get(i).getUserId().equals(userId)) {
							waiterList.remove(i);
						}
					}
				}
				// 单客服时需要修改签名
				if (waiterList.size() == 1) {
					WaiterInfo waiterInfo = waiterList.get(0);
					waiterName = waiterInfo.getShowName();
					chatstatus = waiterInfo.getChatStatus();
					session.waiterSignature = waiterInfo.getSignature();
					session.waiterIconUrl = waiterInfo.getPortrait();
				}
				chatView.setAgentStatus(waiterName, chatstatus, 0);
			}
			if (chatView != null && ChatSdk.logLevel == 1 && type2 == 2) {
				chatView.setVisitorStatus(chatstatus);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final Map<String, ChatMessage2> buildChatListMap() {
		if (ChatSdk.logLevel == 1) {
			return null;
		}
		Map<String, ChatMessage2> chatMap = new HashMap<>();
		boolean is = ChatSdk.retryCount == 0;
		if (ChatDbManager.getInstance().waitForCurrentDb() != null) {
			Logger.get("已咨询列表").print("--------0----------");
			List<JSONObject> list = ChatDbManager.getInstance().waitForCurrentDb().getLastMessages();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					JSONObject object = list.get(i);
					ChatMessage2 item = new ChatMessage2();
					item.templateId = object.optString("templateId");
					item.waiterName = object.optString("waiterName");
					if (is && !TextUtils.isEmpty(ChatSdk.sdkKeyPrefix)
							&& item.templateId.contains(ChatSdk.sdkKeyPrefix)) {
						item.highlighted = true;
					} else {
						item.highlighted = false;
					}
					JSONArray array = null;
					try {
						if (!object.optString("lastMsgContent").contains("]")) {
							array = new JSONArray(object.optString("lastMsgContent"));
							item.lastMsgText = array.getJSONObject(0).optString("text", "");
						} else {
							array = null;
						}
					} catch (JSONException e) {
						item.lastMsgText = object.optString("lastMsgContent");
					}
					if (array == null) {
						item.lastMsgText = object.optString("lastMsgContent");
					}
					item.templateName = object.optString("templateName");
					item.waiterId = object.optString("waiterId");
					item.templateIcon = object.optString("templateIcon");
					item.unreadCount = object.optString("unReadMsgCount", "0");
					item.lastMsgTime = Long.parseLong(object.optString("lastMsgTime"));
					chatMap.put(item.templateId, item);
				}
			} else {
				Logger.get("已咨询列表").print("最后一条消息都是空");
			}
		} else {
			Logger.get("已咨询列表").print("历史消息本地，数据库异常NDBHelper  is  null ");
		}
		Logger.get("已咨询列表").print("chatListMap=" + chatMap);
		return chatMap;
	}

	public void sendMessageWithOptions(int evaluate, String content,
			EvaluationMessage.EvaluationItem... evaluationItems) {
		ImSessionManager.getInstance().sendMessageWithOptions(ChatSdk.getSession().converId, evaluate, content,
				evaluationItems);
	}

	public int getUnreadCount(String converId) {
		return ImSessionManager.getInstance().recordCount(converId);
	}

	public void sendVideoFile(String picpathlocal, String video, float duration) {
		sendVideoMessage(picpathlocal, video, duration, MessageIds.generateMessageId());
	}

	@Override
	public void notifyMessageRead(String type, String jsonString) {
		try {
			JSONObject body = new JSONObject(jsonString).getJSONObject("body");
			body.optString("groupid");
			body.optString("type", "");
			JSONArray users = body.optJSONArray("users");
			int len = users.length();
			for (int i = 0; i < len; i++) {
				JSONObject o = users.optJSONObject(i);
				o.optInt("level");
				o.optString("showname", "");
				o.optInt("status");
				o.optString("userId", "");
				o.optString("username");
			}
		} catch (Exception e) {
		}
	}

	public final Map<String, ChatMessage> loadHistoryMessages(int limit, boolean reload, boolean fromLocal) {
		LinkedHashMap<String, ChatMessage> resultMap = new LinkedHashMap<>();
		if (ChatDbManager.getInstance().waitForCurrentDb() != null) {
			long before = 0L;
			if (displayedMsgs.size() != 0) {
				List<ChatMessage> list = new ArrayList<>();
				for (Map.Entry<String, ChatMessage> entry : displayedMsgs.entrySet()) {
					list.add(entry.getValue());
				}
				Collections.sort(list, new Comparator<ChatMessage>() {
					@Override
					public int compare(ChatMessage lhs, ChatMessage rhs) {
						return Long.compare(lhs.msgTime, rhs.msgTime);
					}
				});
				if (!reload && list.size() > 0) {
					ChatMessage first = list.get(0);
					before = !first.msgID.equals("logo") ? first.msgTime : list.size() > 1 ? list.get(1).msgTime : 0L;
				}
			}
			if (ChatSdk.logLevel == 2) {
				List<JSONObject> list = ChatDbManager.getInstance().waitForCurrentDb()
						.getMessages(ChatSdk.getSession().templateId, null, limit, before);
				if (list != null && list.size() > 0) {
					parseHistoryList(list, resultMap);
				}
			} else {
				List<JSONObject> list = ChatDbManager.getInstance().waitForCurrentDb()
						.getMessages(ChatSdk.getSession().toUser, ChatSdk.getSession().templateId, limit, before);
				if (list != null) {
					parseHistoryList(list, resultMap);
				}
			}
		}
		return resultMap;
	}

	public void sendVideoMessage(String picpathlocal, String video, float duration, String msgId) {
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.superMsgType = 1;
		chatMessage.msgTime = MessageIds.correctedTimeMillis();
		chatMessage.msgType = 14;
		chatMessage.picPath = picpathlocal;
		chatMessage.sys = 0;
		chatMessage.videoPath = video;
		chatMessage.msgID = msgId;
		chatMessage.duration = duration;
		chatMessage.converID = ChatSdk.getSession().converId;
		if (TextUtils.isEmpty(video)) {
			return;
		}
		sendMessageAsync(chatMessage);
		showMessage(chatMessage);
	}

	@Override
	public void onConversationTerminated(String type, String jsonString) {
		try {
			Logger.get("接收消息ui层-5007").json(jsonString);
			String reason = new JSONObject(jsonString).getJSONObject("body").optString("reason", "");
			if (!TextUtils.isEmpty(reason)) {
				sendSystemNotice("conversationTerminate", reason);
			}
			terminateConversation();
		} catch (Exception e) {
		}
	}

	public void sendVoiceFile(String voicepath, float seconds) {
		sendVoiceMessage(voicepath, seconds, MessageIds.generateMessageId());
	}

	@Override
	public void onFileProgress(String msgId, int progress, String localPath) {
		ChatMessage chatMessage = buildMessage(msgId, MessageIds.generateMessageId(), localPath);
		if (!TextUtils.isEmpty(localPath) || progress == 0 || 2 == progress) {
			sendMessageAsync(chatMessage);
		}
		if (progress == 0 || 1 == progress) {
			showMessage(chatMessage);
		}
	}

	public void loadShowKfName() {
		ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					ChatSdk.getSession().isShowKFName = (Boolean) ImSessionManager.getInstance()
							.readStoredValue("isShowKFName", Boolean.FALSE, "localConfig");
					Logger.get("客服名字").print("" + ChatSdk.getSession().isShowKFName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void sendVoiceMessage(String voicePath, float seconds, String msgId) {
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.superMsgType = 1;
		chatMessage.msgType = 13;
		chatMessage.filePath = voicePath;
		chatMessage.msgTime = MessageIds.correctedTimeMillis();
		chatMessage.duration = seconds;
		chatMessage.msgID = msgId;
		chatMessage.sys = 0;
		chatMessage.converID = ChatSdk.getSession().converId;
		if (TextUtils.isEmpty(voicePath)) {
			return;
		}
		sendMessageAsync(chatMessage);
		showMessage(chatMessage);
	}

	@Override
	public void onSendResult(String msgId, boolean isSuccess, long serverTime) {
		try {
			if (TextUtils.isEmpty(msgId)) {
				return;
			}
			if (msgId.contains("pre")) {
				return;
			}
			ChatMessage chatMessage = sendingMsgs.get(msgId);
			if (chatMessage != null) {
				if (serverTime != 0L) {
					chatMessage.msgTime = serverTime;
				}
				Logger.get("消息回执").print("发送消息回执sendingMap大小: %s；msgId：%s；content：%s", " 服务器时间: %s",
						sendingMsgs.size(), msgId, chatMessage.msgContent, String.valueOf(serverTime));
				if (isSuccess) {
					chatMessage.sendStatus = 1;
					TaskScheduler.getInstance().post(new BusEvent(), 11);
				} else {
					chatMessage.sendStatus = 2;
					if (serverTime != 0L) {
						TaskScheduler.getInstance().post(new BusEvent(), 10);
					}
				}
				ImSessionManager.getInstance().saveMessageRecord(msgId, chatMessage.sendStatus, chatMessage.msgTime);
				sendingMsgs.remove(msgId);
				if (chatView != null) {
					chatView.setLoading(sendingMsgs.size() != 0);
				}
				if (transferListener != null && chatMessage.msgType == 11) {
					transferListener.onSendResult(true, chatMessage.msgContent);
				}
				showMessage(chatMessage);
			} else {
				Logger.get("消息回执").print("更改发送消息状态,未查到该条消息,msgid: %s", msgId);
				ChatMessage shownMessage = displayedMsgs.get(msgId);
				if (shownMessage != null && shownMessage.sendStatus == 2 && shownMessage.superMsgType != 0) {
					shownMessage.sendStatus = 1;
					if (chatView != null) {
						chatView.onReconnect();
					}
					if (serverTime != 0L) {
						shownMessage.msgTime = serverTime;
					}
					try {
						ChatDbManager.getInstance().waitForCurrentDb().updateSendStatus(msgId, 1, shownMessage.msgTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getCurrentUserId() {
		return ImSessionManager.getInstance().getCurrentUserId();
	}

	public void setChatView(ChatViewCallback view) {
		chatView = view;
	}

	@Override
	public void onSystemNotice(String msgType, JSONObject data) {
		try {
			Logger.get("系统异常通知").warn("系统错误信息", data.optString("description", "未查询到错误信息"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ChatConfig getChatConfig() {
		return chatConfig;
	}

	public final void showNotification(Intent intent, String fromName, String text, int source, String msgId) {
		Logger.get("推送通知").print("显示通知位置来源: " + source + " 当前channel :" + ChatSdk.channel);
		try {
			if (!TextUtils.isEmpty(msgId)) {
				if (pushNotifyIds == null) {
					pushNotifyIds = new HashMap<>();
				}
				if (pushNotifyIds.containsKey(msgId)) {
					return;
				}
				pushNotifyIds.put(msgId, text);
			}
			if (ChatSdk.logLevel == 1) {
				intent.setAction(ChatSdk.appContext.getPackageName() + ".appNotifyClick");
			} else {
				intent.setClassName(ChatSdk.appContext, ChatSdk.lastError);
			}
			Logger.get("推送通知").print("显示通知位置来源: " + source + ";pushClass=" + ChatSdk.lastError
					+ " 当前channel :" + ChatSdk.channel);
			NotificationManager manager = (NotificationManager) ChatSdk.appContext.getSystemService("notification");
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= 26) {
				NotificationChannel channel = new NotificationChannel("DEFAULT", "chat_SDK", 4);
				if (manager != null) {
					manager.createNotificationChannel(channel);
				}
				builder = new Notification.Builder(ChatSdk.appContext, "DEFAULT");
			} else {
				builder = new Notification.Builder(ChatSdk.appContext);
			}
			if (notificationIcon == 0) {
				notificationIcon = R.drawable.nt_logo;
			}
			builder.setSmallIcon(notificationIcon);
			builder.setTicker("您有一条新消息！");
			builder.setLargeIcon(BitmapFactory.decodeResource(ChatSdk.appContext.getResources(), notificationIcon));
			app.chat.ChatSession session = ChatSdk.getSession();
			if (session != null) {
				builder.setContentTitle(session.getAppName());
			} else {
				builder.setContentTitle("notice");
			}
			String content = UnicodeEscapes.decodeEmojiEscapes(text);
			if (TextUtils.isEmpty(fromName)) {
				builder.setContentText(String.format(Locale.getDefault(), "%s", content));
			} else {
				builder.setContentText(String.format(Locale.getDefault(), "%s:%s", fromName, content));
			}
			builder.setContentIntent(PendingIntent.getActivity(ChatSdk.appContext, notificationId, intent,
					Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));
			if (Build.VERSION.SDK_INT >= 26) {
				builder.setChannelId("DEFAULT");
			}
			Notification notification = builder.build();
			notification.flags = 16;
			if (manager != null) {
				manager.notify(notificationId++, notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onHyperEvent(String event) {
		if (TextUtils.isEmpty(event)) {
			return;
		}
		Logger.get("示例超媒体事件").print("事件: " + event);
		PushCallback callback = this.pushCallback;
		if (callback != null) {
			callback.onEvent(event);
		} else {
			try {
				JSONObject object = new JSONObject(event);
				String method = object.optString("method");
				JSONObject params = object.optJSONObject("params");
				Intent intent = new Intent();
				String packageName = ChatSdk.appContext.getPackageName();
				if ("pop".equals(method)) {
					String src = params.optString("src");
					intent.setAction(packageName + ".popHyper");
					intent.putExtra("data", src);
					if (chatView != null) {
						chatView.launchIntent(intent);
					}
				} else if (!"customWindow".equals(method)) {
					if ("leavemsg".equals(method)) {
						intent.setClassName(ChatSdk.appContext, ChatSdk.lastMessage);
						if (chatView != null) {
							chatView.openIntent(intent);
						}
					} else if ("haierCall".equals(method) && params != null) {
						String phoneNo = params.optString("phoneNo");
						if (chatView != null) {
							chatView.showError(phoneNo);
						}
					} else if ("haierMsg".equals(method) && params != null) {
						String userId = params.optString("userId");
						if (chatView != null) {
							chatView.showMessage(userId);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void updateKfList(String str) {
		ImSessionManager.getInstance().updateWaiterList(str);
	}

	public void setUiCallback(EventObserver callback) {
		uiCallback = callback;
	}

	public String getCachedUserId() {
		return ImSessionManager.getInstance().getCachedUserId();
	}

	public void setImageListener(ImageListener imageListener) {
		this.imageListener = imageListener;
	}

	@Override
	public void onConversationEnd() {
		terminateConversation();
	}

	public final ChatMessage buildSystemMessage(String noticeId, String message, long serverTime) {
		long msgTime = serverTime == 0L ? MessageIds.correctedTimeMillis() : serverTime;
		ChatMessage chatMessage = new ChatMessage(noticeId);
		chatMessage.msgType = 11;
		chatMessage.superMsgType = 0;
		chatMessage.msgContent = message;
		chatMessage.msgID = noticeId;
		chatMessage.sys = 0;
		chatMessage.msgTime = msgTime;
		chatMessage.converID = ChatSdk.getSession().converId;
		return chatMessage;
	}

	public void setTransferListener(ChatCloseListener callback) {
		historyListener = callback;
	}

	@Override
	public void onFriendRequest(String siteId, String jsonString) {
		try {
			JSONObject body = new JSONObject(jsonString).getJSONObject("body");
			body.optString("callbackid", "");
			body.optString("userid", "");
			body.optJSONArray("historyConversations");
		} catch (Exception e) {
		}
	}

	public void mergeHistory(Map<String, ChatMessage> resultMap) {
		if (resultMap == null) {
			return;
		}
		List<ChatMessage> list = new ArrayList<>();
		for (String key : resultMap.keySet()) {
			if (!displayedMsgs.containsKey(key)) {
				displayedMsgs.put(key, resultMap.get(key));
			}
		}
		ChatMessage latest = null;
		for (Map.Entry<String, ChatMessage> entry : displayedMsgs.entrySet()) {
			list.add(entry.getValue());
		}
		Collections.sort(list, new Comparator<ChatMessage>() {
			@Override
			public int compare(ChatMessage lhs, ChatMessage rhs) {
				return Long.compare(lhs.msgTime, rhs.msgTime);
			}
		});
		for (int i = 0; i < list.size(); i++) {
			ChatMessage chatMessage = list.get(i);
			if (chatMessage.sys == 0) {
				latest = chatMessage;
			}
		}
		notifyMessageList(list, latest);
	}

	public void setQueueCallback(QueueCallback queueCallback) {
		this.queueCallback = queueCallback;
	}

	@Override
	public void onVideoRecall(String siteId, int operation, String jsonString) {
		EventObserver callback = uiCallback;
		if (callback != null) {
			callback.sendSurveyEvent(operation, jsonString);
		}
	}

	public boolean hasLocalHistory() {
		if (ChatSdk.getSession() != null && ChatDbManager.getInstance().waitForCurrentDb() != null) {
			Map<String, ChatMessage> resultMap = loadHistoryMessages(2, true, true);
			if (resultMap != null && resultMap.size() != 0) {
				return true;
			}
		}
		return false;
	}

	public void setHistoryTimeout(long milis) {
		ImSessionManager.getInstance().setSessionStartTime(milis);
	}

	@Override
	public void onLineStatus(String siteId, String messageText) {
		try {
			Logger.get("接收消息ui层-5010").json(messageText);
			if (ChatSdk.logLevel == 1) {
				return;
			}
			LoginListener request = pendingRequest;
			String siteid = null;
			if (request != null) {
				pendingRequest.onError(504);
				pendingRequest = null;
			}
			chatMode = true;
			ChatSession session = getChatState();
			JSONObject body = new JSONObject(messageText).getJSONObject("body");
			String templateId = body.optString("templateid", "");
			if (isOtherTemplate(templateId)) {
				return;
			}
			String oldTemplateId = ChatSdk.getSession().templateId;
			if (TextUtils.isEmpty(oldTemplateId)) {
				return;
			}
			if (TextUtils.isEmpty(templateId)) {
				String requestId = body.optString("requestid", "");
				if (body.has("forbidden") && body.optInt("forbidden", 0) == 1) {
					session.removeConversationByRequetId(requestId);
				}
				if (isDifferentId(requestId, session.getTargetId2RequestIdMap(oldTemplateId))) {
					return;
				}
			} else {
				if (body.has("forbidden") && body.optInt("forbidden", 0) == 1) {
					session.removeConversationByTemplateId(templateId);
				}
				if (isDifferentId(templateId, oldTemplateId)) {
					return;
				}
			}
			if (body.has("content")) {
				ChatSdk.getSession().leaveMsgNotice = body.optString("content", "");
			} else {
				ChatSdk.getSession().leaveMsgNotice = null;
			}
			ChatSdk.getSession().forbiddend = 0;
			String templateName = body.optString("template_name", "");
			if (!TextUtils.isEmpty(templateName)) {
				session.templateName = templateName;
			}
			session.isQueuing = true;
			try {
				siteid = body.optString("siteid", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			ChatSdk.getSession().templateId = templateId;
			String waiterId = body.optString("waiterid", "");
			String waitername = body.optString("waitername", "");
			session.waiterId = waiterId;
			session.waitername = waitername;
			int leaveWay = body.optInt("number", 1);
			int leaveSupport = body.optInt("support", 0);
			// 离开会话受限时仅提示留言
			if (body.has("forbidden") && body.optInt("forbidden", 0) == 1) {
				ChatSdk.getSession().forbiddend = 1;
				if (leaveSupport == 0 && chatView != null) {
					chatView.enterLeaveMessage();
				}
				return;
			}
			if (leaveSupport == 0) {
				if (chatView != null) {
					chatView.enterLeaveMessage();
				}
			} else if (leaveSupport == 1) {
				JSONObject web = body.getJSONObject("queueConfig").getJSONObject("web");
				int nums = web.optInt("shownums", 0);
				int leavemessage = web.optInt("leavemessage", 0);
				int giveupqueue = web.optInt("giveupqueue", 0);
				String content = web.optString("content", "");
				if (chatView != null) {
					chatView.showQueue("" + leaveWay, leavemessage, giveupqueue, nums, content, waitername);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int initSdk(Application applicationContext, ChatInitParams coreSdk, LoginListener callback) {
		appContext = applicationContext;
		mainHandler = new Handler(Looper.getMainLooper());
		initSdkAsync(appContext);
		EmojiManager.getInstance().init(applicationContext);
		int i = ImSessionManager.getInstance().initSdk(applicationContext, coreSdk, callback);
		ChatSdk.serverHeaderUrl = applicationContext.getResources().getString(R.string.nt_chatactivity);
		ChatSdk.lastError = applicationContext.getResources().getString(R.string.nt_pushactivity);
		ChatSdk.lastMessage = applicationContext.getResources().getString(R.string.nt_leaveactivity);
		loadShowKfName();
		return i;
	}

	public void setConnectionListener(ConnectionListener connectionListener) {
		this.connectionListener = connectionListener;
	}

	@Override
	public void onQueueUpdate(String siteId, String jsonString) {
		if (!ActivityTracker.getInstance().isChatVisible()) {
			return;
		}
		try {
			Logger.get("接收消息ui层-5004").json(jsonString);
			JSONObject body = new JSONObject(jsonString).getJSONObject("body");
			String toUser = body.optString("converid", "");
			if (isOtherTemplate(toUser)) {
				return;
			}
			String fromUser = body.optString("fromuser", "");
			String msg = body.optString("message", "");
			long now = System.currentTimeMillis();
			// 小于两秒间隔不处理
			if (now - lastMsgTime < 2000L) {
				return;
			}
			lastMsgTime = now;
			int logLevel = ChatSdk.logLevel;
			boolean isShow = true;
			if (logLevel == 1
					? TextUtils.isEmpty(ChatSdk.getSession().toUser) || !ChatSdk.getSession().toUser.equals(fromUser)
					: ImSessionManager.getInstance().getCurrentUserId().equals(fromUser)
							|| !toUser.contains(ChatSdk.getSession().templateId)) {
				isShow = false;
			}
			if (chatView == null) {
				return;
			}
			if (!isShow) {
				return;
			}
			if (!TextUtils.isEmpty(msg) && !displayedMsgs.containsKey("msgPredict")) {
				ChatMessage chatMessage = new ChatMessage();
				chatMessage.msgType = 10086;
				chatMessage.msgID = "msgPredict";
				chatMessage.msgTime = MessageIds.correctedTimeMillis();
				chatMessage.superMsgType = 2;
				chatMessage.converID = toUser;
				chatMessage.sys = 0;
				chatView.showAgent(chatMessage);
			} else {
				chatView.showAgent(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initSdkAsync(final Context appContext) {
		ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
			@Override
			public void run() {
				SkinManager.getInstance().init(appContext.getApplicationContext());
				ChatManager.this.copySkinAssets(appContext.getApplicationContext());
				SkinManager.getInstance().refreshSkins(null);
				ChatFlags.setInitialized(true);
				ChatFlags.setReady(true);
			}
		});
	}

	public final void copySkinAssets(Context appContext) {
		try {
			SkinManager.getInstance().count = 0;
			String[] fileNames = appContext.getAssets().list("skin");
			for (String fileName : fileNames) {
				File file = new File(SkinFiles.getDir(appContext), fileName);
				SkinManager.getInstance().count++;
				SkinManager.getInstance().registerSkin(fileName);
				SkinManager.getInstance().prepareSkin(fileName);
				if (!file.exists()) {
					SkinFiles.copyAsset(appContext, fileName, SkinFiles.getDir(appContext));
				}
				// SkinHelper.applySkin(n) loads the path kept under "skin_n".
				new PrefsHelper(appContext, appContext.getPackageName() + "_preferences").putString("skin_" + SkinManager.getInstance().count, file.getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRoomUpdate(String topic, String jsonString) {
		handleIncomingMessage(topic, jsonString, null);
	}

	public void answerVideoChat() {
		ImSessionManager.getInstance().sendVideoTaskUpdate(ChatSdk.getSession().converId, 2,
				ChatSdk.appContext.getString(R.string.nt_answer_video_chat));
		sendCallText(ChatSdk.appContext.getString(R.string.nt_answer_video_chat), 1);
	}

	public void loadChatList(final ListCallback callback) {
		ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
			@Override
			public void run() {
				Map<String, ChatMessage2> chatMap = ChatManager.this.buildChatListMap();
				if (chatMap != null && chatMap.size() != 0) {
					List<ChatMessage2> list = new ArrayList<>();
					for (Map.Entry<String, ChatMessage2> entry : chatMap.entrySet()) {
						list.add(entry.getValue());
					}
					Collections.sort(list, new Comparator<ChatMessage2>() {
						@Override
						public int compare(ChatMessage2 lhs, ChatMessage2 rhs) {
							return lhs.lastMsgTime - rhs.lastMsgTime >= 0L ? -1 : 1;
						}
					});
					Logger.get("已咨询列表").print("最后listener=" + String.valueOf(callback));
					callback.onListLoaded(list);
				}
			}
		});
	}

	@Override
	public void onTransferResult(String type, String jsonString) {
		try {
			Logger.get("接收消息ui层-5026").print(jsonString);
			JSONObject body = new JSONObject(jsonString).getJSONObject("body");
			JSONObject content = new JSONObject();
			content.put("message", body.optString("reason", ""));
			body.put("msgType", 10);
			body.put("msgContent", content);
			String message = body.toString();
			getChatState();
			try {
				body.optString("templateid", "");
				body.optString("waiterid", "");
				body.optString("waitername", "");
				String leaveNotice = body.optString("content", "");
				ChatSdk.getSession().leaveMsgNotice = leaveNotice;
			} catch (Exception e) {
				e.printStackTrace();
			}
			onRoomUpdate(type, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelVideoChat() {
		ImSessionManager.getInstance().leaveConversation(ChatSdk.getSession().converId);
	}

	public boolean loadMoreHistory(int limit, boolean reload) {
		ChatSdk.getSession().isLoadHistory = false;
		Map<String, ChatMessage> resultMap = loadHistoryMessages(limit, reload, true);
		mergeHistory(resultMap);
		return resultMap.size() > 0;
	}

	@Override
	public void onSessionState(boolean connected, int connectCount) {
		Logger.get("IM连接").print("IM连接状态：" + connected);
		ConnectionListener listener = connectionListener;
		if (listener != null) {
			listener.onConnectionChanged(connected);
		}
	}

	/** 自动登录 */
	public int autoLogin(String appKey, String accountId, int retryCount, LoginListener callback) {
		clearMessages();
		Logger.get("销毁").print("AutoLogin 连接了IM000aaaaaaaaaaa");
		return ImSessionManager.getInstance().loginWithLevel(appKey, accountId, retryCount, callback);
	}

	public void promptLeaveMsg(String leaveMsg, int sendStatus, int customReplayType, boolean isSave) {
		ChatMessage turnoff = buildVisitorMessage(leaveMsg, MessageIds.generateMessageId());
		ChatMessage chatMessage = buildTextMessage(leaveMsg, MessageIds.generateMessageId());
		chatMessage.sendStatus = sendStatus;
		chatMessage.savetodb = false;
		if (isSave) {
			ImSessionManager.getInstance().storeMessage(chatMessage.subMsgType, chatMessage.customResId,
					chatMessage.msgType, MessageJsonMapper.toJson(turnoff).toString(), chatMessage.superMsgType,
					chatMessage.msgID, chatMessage.converID, ChatSdk.getSession().templateId);
		}
		showMessage(chatMessage);
	}

	@Override
	public void onRetryResult(String type, String jsonString) {
		try {
			Logger.get("接收消息ui层-6201").json(jsonString);
			JSONObject body = new JSONObject(jsonString).getJSONObject("body");
			body.optString("messageid", "");
			String converid = body.optString("converid", "");
			int errortype = body.has("errortype") ? body.optInt("errortype", 1) : 1;
			body.optLong("createat", 0L);
			int fromtype = body.optInt("fromtype", 0);
			int msgtype = body.optInt("msgtype", 1);
			// 文本类型发送失败，会话不存在
			if (fromtype == 0 && 1 == msgtype && 3 == errortype) {
				getChatState().removeConversationByConverId(converid);
				requestLocation(0);
			}
		} catch (Exception e) {
		}
	}

	public void releaseCallbacks() {
		AppLifecycleManager.getInstance().dispatchEvent(13);
		ImSessionManager.getInstance().logout();
	}

	public final void notifyNewMessage(String fromId, String fromName, String text, int source, String msgId) {
		if (!pushEnabled) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("templateId", fromId);
		intent.putExtra("isNotifi", true);
		showNotification(intent, fromName, text, source, msgId);
	}

	@Override
	public void onCoopRequest(String siteId, String jsonString) {
		try {
			JSONObject body = new JSONObject(jsonString).getJSONObject("body");
			int cooptype = body.optInt("cooptype", 1);
			String taskid = body.optString("taskid", "");
			String converid = body.optString("converid", "");
			body.optString("siteid", "");
			body.optString("vistorname", "");
			body.optString("description", "");
			body.optLong("starttime", 0L);
			int expiretime = body.optInt("expiretime");
			JSONObject source = body.optJSONObject("source");
			source.optString("id");
			source.optString("nickname");
			source.optString("showname");
			source.optString("usericon");
			if (cooptype == 3) {
				TransferTimeoutMonitor.getInstance().setTimeoutMillis(expiretime);
				TransferBean transferBean = new TransferBean();
				transferBean.setConverId(converid);
				transferBean.setTaskId(taskid);
				transferBean.setReceiveTransferTime(System.currentTimeMillis());
				TransferTimeoutMonitor.getInstance().addTransfer(transferBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getUnreadTotal() {
		return ImSessionManager.getInstance().getUnreadTotal();
	}

	public void sendCallText(String msg, int superMsgType) {
		sendTextMessage(msg);
	}

	@Override
	public void onUrlClick(String url) {
		if (urlCallback != null && url.contains("http")) {
			urlCallback.onUrlClick(url);
		} else {
			Intent intent = new Intent();
			String packageName = ChatSdk.appContext.getPackageName();
			if (url.equals("leavemsg")) {
				intent.setClassName(ChatSdk.appContext, ChatSdk.lastMessage);
			} else {
				intent.setAction(packageName + ".exploreactivity");
				intent.putExtra("urlintextmsg", url);
			}
			ChatViewCallback view = chatView;
			if (view != null) {
				view.openIntent(intent);
			}
		}
	}

	public final void notifyMessageList(List<ChatMessage> list, ChatMessage latest) {
		String lastMsgId = getChatState().newMsgId;
		Long lastMsgTime = getChatState().newMsgTime;
		if (!TextUtils.isEmpty(lastMsgId) && displayedMsgs.containsKey(lastMsgId)) {
			long myTime = displayedMsgs.get(lastMsgId).msgTime;
		}
		ChatViewCallback view = chatView;
		if (view != null) {
			view.showSessionList(list, null, latest, 3);
		}
	}

	public void sendLocalSystemMsg(String msgText, String msgId) {
		ChatMessage chatMessage = buildVisitorMessage(msgText, msgId);
		chatMessage.sendStatus = 1;
		showMessage(chatMessage);
	}

	@Override
	public void onMessageNotify(String jsonString) {
		try {
			JSONObject body = new JSONObject(jsonString).optJSONObject("body");
			body.optString("siteid");
			body.optString("converid");
			body.optString("messageid");
			body.optLong("createat");
			body.optInt("type");
			JSONObject fromuser = body.optJSONObject("fromuser");
			fromuser.optString("username");
			fromuser.optString("nickname");
			fromuser.optString("showname");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void handleIncomingMessage(String topic, String json, Map<String, ChatMessage> msgList) {
		Logger.get("接收消息ui层-5003").json(json);
		if (!TextUtils.isEmpty(json)) {
			try {
				parseAndStoreMessage(topic, msgList, new JSONObject(json));
				if (messageListener != null) {
					messageListener.onRawMessage(json);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 访客发送“转人工”文案且当前为机器人接待时，改走转人工流程
	 */
	public final boolean interceptSwiftToRobot(String notice) {
		if (notice != null && notice.equals(appContext.getResources().getString(R.string.xn_swifttorobot))
				&& getChatState().waiterType == 3) {
			swiftTorobot();
			return true;
		}
		return false;
	}

	@Override
	public void onGroupList(String type, String jsonString) {
		try {
			JSONArray groups = new JSONObject(jsonString).getJSONObject("body").optJSONArray("groups");
			int length = groups.length();
			for (int i = 0; i < length; i++) {
				JSONObject group = groups.getJSONObject(i);
				group.optString("groupId", "");
				group.optString("groupName", "");
			}
		} catch (Exception e) {
		}
	}

	public final Map<String, ChatMessage> parseHistoryList(List<JSONObject> list, Map<String, ChatMessage> msgMap) {
		if (list == null) {
			return msgMap;
		}
		for (JSONObject object : list) {
			parseHistoryItem(object, msgMap);
		}
		Logger.get("业务层历史消息").print("本地历史消息大小: %d   实际展示历史消息大小:  %d", list.size(), msgMap.size());
		return msgMap;
	}

	public void requestVideoChat() {
		ImSessionManager.getInstance().sendVideoTaskRequest(ChatSdk.getSession().converId, 2,
				appContext.getResources().getString(R.string.xn_function_video_chat));
	}

	@Override
	public void onVideoInvitation(String siteId, int taskType, String jsonString) {
		EventObserver callback = uiCallback;
		if (callback != null) {
			callback.onVideoWaiting(taskType, jsonString);
		}
	}

	public final void parseHistoryItem(JSONObject object, Map<String, ChatMessage> msgMap) {
		if (object == null) {
			return;
		}
		String msgTypeStr = object.optString("msgType", "");
		String msgContent = object.optString("msgContent", "");
		String msgId = object.optString("msgId", "");
		object.optString("userId", "");
		object.optString("toUsers", "");
		String converId = object.optString("converId", "");
		int subMsgType = object.optInt("subMsgType", 0);
		int customResId = object.optInt("customResId", 0);
		if (TextUtils.isEmpty(converId)) {
			converId = object.optString("converid", "");
		}
		String msgTimeStr = object.optString("msgTime", "");
		String superMsgTypeStr = object.optString("superMsgType", "");
		int msgType = Integer.parseInt(msgTypeStr);
		long msgTime = Long.parseLong(msgTimeStr);
		int superMsgType = Integer.parseInt(superMsgTypeStr);
		if (msgType == 17) {
			if (2 == superMsgType) {
				parseAndAddMessage(msgMap, object);
			} else {
				try {
					JSONObject content = new JSONObject(msgContent);
					ChatMessage chatMessage = new ChatMessage();
					chatMessage.msgID = msgId;
					chatMessage.msgType = 17;
					chatMessage.sourceUrl = content.optString("sourceurl");
					applySendStatus(chatMessage, content);
					chatMessage.converID = converId;
					chatMessage.superMsgType = superMsgType;
					chatMessage.msgTime = msgTime;
					chatMessage.sys = content.optInt("sys", -1);
					chatMessage.msgContent = content.optString("message");
					chatMessage.filesize = content.optString("size");
					chatMessage.msg_recall = content.optBoolean("msg_recall", false);
					msgMap.put(msgId, chatMessage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (msgType == 100008) {
			try {
				JSONObject content = new JSONObject(msgContent);
				int sys = content.optInt("sys", -1);
				String message = content.optString("message", "");
				ChatMessage chatMessage = new ChatMessage();
				chatMessage.msgType = 11;
				chatMessage.superMsgType = 0;
				chatMessage.msgContent = message.toString();
				chatMessage.msgID = "historytip";
				chatMessage.sys = sys;
				chatMessage.converID = converId;
				chatMessage.msgTime = msgTime;
				chatMessage.subMsgType = subMsgType;
				chatMessage.customResId = customResId;
				applySendStatus(chatMessage, content);
				msgMap.put(msgId, chatMessage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			switch (msgType) {
				case 11:
					if (2 == superMsgType) {
						parseAndAddMessage(msgMap, object);
						break;
					}
					try {
						JSONObject content = new JSONObject(msgContent);
						ChatMessage chatMessage = new ChatMessage();
						int sys = content.optInt("sys", -1);
						String message = content.optString("message", "");
						boolean msgRecall = content.optBoolean("msg_recall", false);
						if (message.contains("blocks")) {
							JSONObject blocksObject = new JSONObject(message);
							StringBuilder builder = new StringBuilder();
							JSONArray blocks = blocksObject.optJSONArray("blocks");
							for (int i = 0; i < blocks.length(); i++) {
								builder.append(blocks.getJSONObject(i).optString("text"));
							}
							chatMessage.msgContent = builder.toString();
						} else {
							chatMessage.msgContent = message;
						}
						chatMessage.msgType = 11;
						chatMessage.superMsgType = superMsgType;
						chatMessage.msg_recall = msgRecall;
						chatMessage.msgID = msgId;
						chatMessage.sys = sys;
						chatMessage.converID = converId;
						chatMessage.msgTime = msgTime;
						chatMessage.subMsgType = subMsgType;
						chatMessage.customResId = customResId;
						applySendStatus(chatMessage, content);
						msgMap.put(msgId, chatMessage);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 12:
					if (2 == superMsgType) {
						parseAndAddMessage(msgMap, object);
						break;
					}
					try {
						ChatMessage chatMessage = new ChatMessage();
						chatMessage.msgType = 12;
						JSONObject content = new JSONObject(msgContent);
						chatMessage.msgID = msgId;
						chatMessage.msgContent = chatMessage.picName = content.optString("message");
						chatMessage.thumbPath = content.optString("picthumbpath");
						chatMessage.thumbUrl = content.optString("url");
						chatMessage.sourceUrl = content.optString("sourceurl");
						chatMessage.filePath = content.optString("picpath");
						chatMessage.filesize = content.optString("size");
						chatMessage.sys = content.optInt("sys");
						chatMessage.superMsgType = superMsgType;
						chatMessage.converID = converId;
						chatMessage.msgTime = msgTime;
						chatMessage.msg_recall = content.optBoolean("msg_recall", false);
						applySendStatus(chatMessage, content);
						msgMap.put(msgId, chatMessage);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 13:
					if (2 == superMsgType) {
						parseAndAddMessage(msgMap, object);
						break;
					}
					try {
						ChatMessage chatMessage = new ChatMessage();
						chatMessage.msgType = 13;
						JSONObject content = new JSONObject(msgContent);
						chatMessage.msgID = msgId;
						chatMessage.msgContent = chatMessage.picName = content.optString("message");
						chatMessage.thumbPath = content.optString("path");
						chatMessage.thumbUrl = content.optString("url");
						chatMessage.sourceUrl = content.optString("sourceurl");
						chatMessage.filePath = content.optString("picpath");
						chatMessage.filesize = content.optString("size");
						chatMessage.duration = content.optInt("duration");
						chatMessage.sys = content.optInt("sys");
						chatMessage.superMsgType = superMsgType;
						chatMessage.converID = converId;
						chatMessage.msgTime = msgTime;
						chatMessage.msg_recall = content.optBoolean("msg_recall", false);
						applySendStatus(chatMessage, content);
						msgMap.put(msgId, chatMessage);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 14:
					if (2 == superMsgType) {
						parseAndAddMessage(msgMap, object);
						break;
					}
					try {
						JSONObject content = new JSONObject(msgContent);
						ChatMessage chatMessage = new ChatMessage();
						chatMessage.thumbUrl = content.optString("url");
						chatMessage.picPath = content.optString("picPath");
						chatMessage.msgID = msgId;
						chatMessage.msgType = 14;
						chatMessage.videoPath = content.optString("videoPath", "");
						chatMessage.videoUrl = content.optString("sourceurl");
						chatMessage.msg_recall = content.optBoolean("msg_recall", false);
						applySendStatus(chatMessage, content);
						chatMessage.converID = converId;
						chatMessage.superMsgType = superMsgType;
						chatMessage.msgTime = msgTime;
						chatMessage.sys = content.optInt("sys", -1);
						msgMap.put(msgId, chatMessage);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 15:
					if (2 == superMsgType) {
						parseAndAddMessage(msgMap, object);
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onSystemEvent(String type, String msgType, String desc) {
		EventObserver callback = uiCallback;
		if (callback != null) {
			callback.onSystemMessage(msgType, desc);
		}
	}

	public void parseAndAddMessage(Map<String, ChatMessage> msgMap, JSONObject object) {
		try {
			String msgContent = object.optString("msgContent", "");
			if (TextUtils.isEmpty(msgContent)) {
				return;
			}
			int msgType = object.optInt("msgType", 11);
			object.optInt("superMsgType", 1);
			String msgId = object.optString("msgId", "");
			long msgTime = object.optLong("msgTime", 0L);
			String toUser = object.optString("toUsers", "");
			String converId = object.optString("converId", "");
			if (converId.isEmpty()) {
				converId = object.optString("converid", "");
			}
			object.optString("waiterId", "");
			if (!TextUtils.isEmpty(converId)) {
				ConversationRecord record = getChatState().getConversationInfo(converId);
				if (record != null) {
					record.updateActiveTime(System.currentTimeMillis());
				}
			}
			JSONObject contentObject = new JSONObject(msgContent);
			boolean msgRecall = contentObject.optBoolean("msg_recall", false);
			boolean hasFromUser = contentObject.has("fromuser");
			ChatMessage chatMessage = null;
			String fromuserName;
			if (hasFromUser) {
				fromuserName = contentObject.optJSONObject("fromuser").optString("showname", "");
			} else {
				fromuserName = null;
			}
			if (11 == msgType) {
				int sys = contentObject.optInt("sys", -1);
				if (sys == 3) {
					return;
				}
				String message = contentObject.optString("message", "");
				String resultStr = message.contains("<p>") && message.contains("</p>")
						? message.replace("<p>", "").replace("</p>", "").replace("<br>", "").replace("</br>", "")
						: message;
				JSONArray arrays = new RichTextParser().parse(resultStr);
				chatMessage = new ChatMessage();
				chatMessage.msgType = 11;
				chatMessage.superMsgType = 2;
				chatMessage.msg_recall = msgRecall;
				chatMessage.msgID = msgId;
				chatMessage.userName = fromuserName;
				chatMessage.sys = sys;
				chatMessage.converID = converId;
				int usertype = contentObject.optInt("usertype", 1);
				for (int i = 0; i < arrays.length(); i++) {
					JSONObject rich = arrays.getJSONObject(i);
					if (rich.optString("richType").equals("image")) {
						String picUrl = rich.optString("data");
						ChatMessage picMsg = new ChatMessage();
						picMsg.msgType = 12;
						picMsg.picName = Md5Util.md5(picUrl) + ".png";
						picMsg.msgID = msgId + Md5Util.md5(picUrl);
						picMsg.thumbPath = ChatSdk.getSession().picthumbdir + picMsg.picName;
						picMsg.msgContent = picMsg.picName;
						picMsg.thumbUrl = picUrl;
						picMsg.sourceUrl = picUrl;
						picMsg.filePath = picMsg.thumbPath;
						picMsg.filesize = String.valueOf(0);
						picMsg.extension = "";
						picMsg.sys = sys;
						picMsg.superMsgType = 2;
						picMsg.userName = fromuserName;
						picMsg.converID = converId;
						picMsg.msgTime = msgTime - 2L;
						applySendStatus(picMsg, contentObject);
						applySuperMsgType(picMsg, usertype);
						arrays.remove(i);
						// 移除后下一项前移到当前下标
						i--;
						msgMap.put(picMsg.msgID, picMsg);
					}
				}
				if (arrays.length() == 0) {
					return;
				}
				chatMessage.msgContent = arrays.toString();
				applySendStatus(chatMessage, contentObject);
				applySuperMsgType(chatMessage, usertype);
			} else if (17 == msgType) {
				chatMessage = new ChatMessage();
				JSONObject content = new JSONObject(msgContent);
				String filename = chatMessage.msgContent = content.optString("message");
				chatMessage.msg_recall = msgRecall;
				String lowerName = filename.toLowerCase();
				if (lowerName.endsWith(".mp3")) {
					chatMessage.msgType = 13;
					chatMessage.thumbUrl = content.optString("url");
					chatMessage.thumbPath = content.optString("filepath");
					chatMessage.filesize = content.optString("size");
					chatMessage.duration = 0.0F;
				} else if (lowerName.endsWith(".mp4")) {
					chatMessage.msgType = 14;
					chatMessage.msgContent = content.optString("message");
					chatMessage.thumbUrl = content.optString("url");
					chatMessage.sourceUrl = content.optString("url");
					chatMessage.picPath = ChatSdk.getSession().picthumbdir
							+ Md5Util.md5(chatMessage.thumbUrl) + ".jpg";
					chatMessage.videoPath = ChatSdk.getSession().videodir + chatMessage.msgContent;
					chatMessage.filesize = content.optString("size");
					chatMessage.duration = 0.0F;
				} else if (!lowerName.endsWith(".png") && !lowerName.endsWith(".jpg")
						&& !lowerName.endsWith(".jpeg") && !lowerName.endsWith(".gif")
						&& !lowerName.endsWith(".bmp")) {
					chatMessage.msgType = 17;
					chatMessage.sourceUrl = content.optString("url");
					chatMessage.msgContent = content.optString("message");
					chatMessage.filesize = content.optString("size");
				} else {
					chatMessage.msgType = 12;
					chatMessage.msgContent = chatMessage.picName = content.optString("message");
					chatMessage.thumbPath = content.optString("filepath");
					chatMessage.thumbUrl = content.optString("url");
					chatMessage.sourceUrl = content.optString("url");
					chatMessage.filePath = content.optString("filepath");
					chatMessage.filesize = content.optString("size");
				}
				chatMessage.msgID = msgId;
				chatMessage.sys = content.optInt("sys");
				chatMessage.userName = fromuserName;
				chatMessage.converID = ChatSdk.getSession().converId;
				if (ChatSdk.logLevel == 1) {
					chatMessage.superMsgType = 2;
				} else {
					chatMessage.superMsgType = 2;
				}
				int usertype = contentObject.optInt("usertype", 1);
				applySendStatus(chatMessage, contentObject);
				applySuperMsgType(chatMessage, usertype);
			} else if (12 == msgType) {
				chatMessage = new ChatMessage();
				chatMessage.msgType = 12;
				chatMessage.msgID = msgId;
				JSONObject imageObject = new JSONObject(msgContent);
				chatMessage.msgContent = chatMessage.picName = imageObject.optString("message");
				chatMessage.msg_recall = msgRecall;
				chatMessage.thumbPath = imageObject.optString("picthumbpath");
				chatMessage.thumbUrl = imageObject.optString("url");
				chatMessage.sourceUrl = imageObject.optString("sourceurl");
				chatMessage.filePath = imageObject.optString("picpath");
				chatMessage.filesize = imageObject.optString("size");
				chatMessage.extension = imageObject.optString("extension");
				chatMessage.sys = imageObject.optInt("sys");
				int usertype = imageObject.optInt("usertype", 1);
				chatMessage.superMsgType = 2;
				chatMessage.userName = fromuserName;
				chatMessage.converID = converId;
				applySendStatus(chatMessage, imageObject);
				applySuperMsgType(chatMessage, usertype);
			} else if (13 == msgType) {
				chatMessage = new ChatMessage();
				chatMessage.msgType = 13;
				chatMessage.msgID = msgId;
				chatMessage.msg_recall = msgRecall;
				JSONObject voiceJso = new JSONObject(msgContent);
				chatMessage.msgContent = chatMessage.picName = voiceJso.optString("message");
				chatMessage.thumbUrl = voiceJso.optString("url");
				chatMessage.thumbPath = voiceJso.optString("path");
				chatMessage.filesize = voiceJso.optString("size");
				chatMessage.duration = voiceJso.optInt("duration");
				chatMessage.sys = voiceJso.optInt("sys");
				int usertype = voiceJso.optInt("usertype", 2);
				chatMessage.superMsgType = 2;
				chatMessage.userName = fromuserName;
				chatMessage.converID = converId;
				applySendStatus(chatMessage, voiceJso);
				applySuperMsgType(chatMessage, usertype);
			} else if (msgType == 14) {
				JSONObject content = new JSONObject(msgContent);
				chatMessage = new ChatMessage();
				chatMessage.msgID = msgId;
				chatMessage.userName = fromuserName;
				chatMessage.msg_recall = msgRecall;
				chatMessage.msgType = 14;
				if (content.has("data")) {
					JSONObject information = content.getJSONObject("data");
					JSONObject srcInfo = information.getJSONObject("srcFileProperties");
					try {
						JSONObject ssInfo = information.getJSONObject("screenshotProperties");
						chatMessage.picName = ssInfo.optString("fileName");
						chatMessage.thumbUrl = ssInfo.optString("url");
						chatMessage.picPath = ssInfo.optString("path");
					} catch (Exception e) {
						e.printStackTrace();
					}
					chatMessage.videoPath = srcInfo.optString("path");
					chatMessage.videoUrl = srcInfo.optString("url");
				} else {
					chatMessage.thumbUrl = content.optString("url");
					chatMessage.sourceUrl = content.optString("sourceurl");
					chatMessage.duration = content.optInt("duration");
					chatMessage.videoPath = content.optString("videoPath");
					chatMessage.picPath = content.optString("picPath");
					if (TextUtils.isEmpty(chatMessage.picPath)) {
						chatMessage.picPath = ChatSdk.getSession().picthumbdir
								+ Md5Util.md5(chatMessage.thumbUrl) + ".jpg";
					}
					if (TextUtils.isEmpty(chatMessage.videoPath)) {
						chatMessage.videoPath = ChatSdk.getSession().videodir
								+ Md5Util.md5(chatMessage.thumbUrl) + ".mp4";
					}
				}
				chatMessage.msgContent = Md5Util.md5(chatMessage.thumbUrl);
				chatMessage.sendStatus = content.optInt("sendstatus");
				int usertype = content.optInt("usertype", 2);
				chatMessage.converID = converId;
				applySendStatus(chatMessage, content);
				applySuperMsgType(chatMessage, usertype);
				chatMessage.sys = content.optInt("sys", 0);
			} else if (msgType == 10) {
				if (ChatSdk.logLevel == 2) {
					LeaveMsgConfig leaveMsgConfig = ImSessionManager.getInstance().getServiceLocator()
							.getMessageRegistry().leaveMsgConfig;
					if (leaveMsgConfig != null) {
						if (leaveMsgConfig.enabled) {
							chatMessage = sendSystemMessage("swiftTRobotFailed",
									appContext.getResources().getString(R.string.xn_swiftTorobot2), msgTime);
						} else {
							chatMessage = sendSystemMessage("swiftTRobotFailed",
									appContext.getResources().getString(R.string.xn_swiftTorobot), msgTime);
						}
					}
				}
			} else if (msgType == 15) {
				chatMessage = new ChatMessage();
				chatMessage.userName = fromuserName;
				chatMessage.msgType = 15;
				chatMessage.msgID = msgId;
				chatMessage.sys = contentObject.optInt("sys", 0);
				chatMessage.converID = converId;
				chatMessage.position = contentObject.optInt("position");
				int usertype = contentObject.optInt("usertype", 1);
				if (contentObject.has("template_auto") && 1 == contentObject.optInt("template_auto")) {
					chatMessage.template_auto = 1;
					chatMessage.xn_cmtid = contentObject.optInt("xn_cmtid");
					chatMessage.template_data = contentObject.optString("template_data");
				} else {
					String[] strs = contentObject.optString("message").split("##");
					chatMessage.hyperurl = contentObject.optString("hyperurl");
					chatMessage.hyperhtml = contentObject.optString("hyperhtml");
					if (chatMessage.position == 10 || chatMessage.position == 11) {
						return;
					}
					if (strs.length > 1) {
						chatMessage.msgContent = chatMessage.hypertext = strs[1];
					}
				}
				applySendStatus(chatMessage, contentObject);
				applySuperMsgType(chatMessage, usertype);
			} else {
				Logger.get("接收消息ui层-系统消息").json(msgContent);
				int sys = contentObject.optInt("sys", -1);
				if (sys == 4) {
					String resultStr = contentObject.optString("message",
							converId + "     " + ChatSdk.getSession().converId);
					if (ChatSdk.logLevel == 1 && !TextUtils.isEmpty(resultStr)) {
						sendSystemMessage("evaluate", resultStr, msgTime);
						return;
					}
				} else if (sys == 5) {
					if (ChatSdk.logLevel == 2) {
						if (!TextUtils.isEmpty(ChatSdk.getSession().converId)) {
							String str = contentObject.optString("message", "");
							if (str.contains("result")) {
								return;
							}
							if (chatView != null) {
								chatView.addSystemMessage(0, str, msgTime);
							}
						}
						return;
					}
					if (ChatSdk.logLevel == 1 && !TextUtils.isEmpty(msgContent)) {
						try {
							sendSystemMessage("evaluate", contentObject.optString("message", ""), msgTime);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (sys == 6) {
					if (ChatSdk.logLevel == 1) {
						String result = contentObject.optString("message");
						if (!TextUtils.isEmpty(result)) {
							sendSystemMessage("conversationsum", result, msgTime);
						} else {
							sendSystemMessage("conversationsum", result, msgTime);
						}
					}
				} else if (sys != 3 && sys != 1 && sys == 9 && ChatSdk.logLevel == 2) {
					String robotText = contentObject.optString("message");
					Logger.get("发送消息-转人工").print("robotmsg=" + robotText);
					if (msgId.equals(lastRobotMsgId)) {
						return;
					}
					lastRobotMsgId = msgId;
					if (TextUtils.isEmpty(robotText)) {
						return;
					}
					chatMessage = sendSystemMessage("swiftToRobot", robotText, msgTime);
				}
			}
			if (msgType == 15 && chatMessage.position == 1000) {
				if (chatView != null) {
					chatView.showBottomHyperMedia(chatMessage.hyperurl, chatMessage.hyperhtml);
				}
			} else if (chatMessage != null) {
				chatMessage.toUser = toUser;
				chatMessage.msgTime = msgTime;
				if (msgMap == null) {
					showMessage(chatMessage);
				} else {
					msgMap.put(chatMessage.msgID, chatMessage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleCloseCoop(String type, String jsonString) {
	}

	@Override
	public void sendMessageResult(String topic, String jsonString) {
	}

	public interface ConnectionListener {
		void onConnectionChanged(boolean online);
	}
}
