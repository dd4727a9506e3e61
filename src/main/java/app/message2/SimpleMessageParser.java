/*
 * Builds a normalized JSON payload from a message body without resolving the sender, stores it in
 * inherited fields and returns cacheMessageJson's result. It reads ids and times and sets
 * sendStatus to 1. It then builds a payload for the message type that also embeds the raw body
 * text under "body". Finally it derives toUserId from the conversation id and takes toUsers from
 * the peer recorded in ChatSdk.sdkParams. No sequence statistics are kept, and any exception gives
 * an empty string.
 */
package app.message2;

import android.text.TextUtils;

import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.chat.payload.ChatRequestBuilder;
import app.hyper.HyperLinkLoader;

import java.util.HashMap;

import org.json.JSONObject;

public class SimpleMessageParser extends ChatRequestBuilder {

	static {
		new HashMap<>();
	}

	/**
	 * Needs an active session for the media folders; without one it returns "" before setting any
	 * field.
	 */
	public String parseSimpleMessage(JSONObject bodyJson){
		ChatSession session = ChatSdk.getSession();
		if (session == null) {
			return "";
		}

		try{
		String conversationId = bodyJson.optString("converid", "");
		converId = conversationId;
		messageId = bodyJson.optString("messageid", "");
		createTime = bodyJson.optLong("createat", 0);
		msgType = bodyJson.optInt("msgtype", 11);
		sendStatus = 1;

		// A missing sys defaults to 0 here, so a body without sys still gets sendstatus 1.
		sequenceNo = bodyJson.optInt("sys", 0);
		// usertype always equals ChatSdk.logLevel, since fromuser is never read.
		int userType = ChatSdk.logLevel;
		if (msgType == 11) {
			JSONObject bodyObject = new JSONObject();
			bodyObject.put("message", bodyJson.optString("message", ""));
			bodyObject.put("sys", sequenceNo);
			bodyObject.put("usertype", userType);
			bodyObject.put("body", bodyJson.toString());
			if (sequenceNo == 0
					|| sequenceNo == 14) {
				bodyObject.put("sendstatus", 1);
			}
			message = bodyObject.toString();
		} else if (msgType == 12) {
			JSONObject bodyObject = new JSONObject();
			bodyObject.put("message", bodyJson.optString("message", ""));
			bodyObject.put("url", bodyJson.optString("url"));
			// Image paths come straight from the message name, with no md5 fallback for an empty
			// name.
			bodyObject.put("picthumbpath",session.picthumbdir+ baseName(bodyJson.optString("message", "")));
			bodyObject.put("sourceurl", bodyJson.optString("sourceurl"));
			bodyObject.put("picpath", session.picdir+ baseName(bodyJson.optString("message", "")));
			bodyObject.put("size", bodyJson.optString("size"));
			bodyObject.put("extension", bodyJson.opt("extension"));
			bodyObject.put("sys", sequenceNo);
			if (sequenceNo == 0
					|| sequenceNo == 14) {
				bodyObject.put("sendstatus", 1);
			}
			bodyObject.put("body", bodyJson.toString());
			bodyObject.put("usertype", userType);
			message = bodyObject.toString();
		} else if (msgType == 13) {
			JSONObject bodyObject = new JSONObject();
			bodyObject.put("message", bodyJson.optString("message", ""));
			// The audio url is read from sourceurl alone.
			bodyObject.put("url", bodyJson.optString("sourceurl"));
			bodyObject.put("path", session.audiodir+ baseName(bodyJson.optString("message", "")));
			bodyObject.put("size", bodyJson.optString("size"));
			bodyObject.put("duration", bodyJson.optInt("duration"));
			bodyObject.put("sys", sequenceNo);
			if (sequenceNo == 0
					|| sequenceNo == 14) {
				bodyObject.put("sendstatus", 1);
			}
			bodyObject.put("body", bodyJson.toString());
			bodyObject.put("usertype", userType);
			message = bodyObject.toString();
		} else if (msgType == 14) {
			// video messages are left unconverted here
		}  else if (msgType == 15) {
			HyperLinkLoader hyperLoader = new HyperLinkLoader();
			JSONObject bodyObject = hyperLoader.buildHyperData(bodyJson);
			// Hyperlink payloads get no body, sys or usertype fields here.
			message = bodyObject.toString();
		} else if (msgType == 17) {
			JSONObject bodyObject = new JSONObject();
			bodyObject.put("message",bodyJson.optString("message", ""));
			bodyObject.put("url", bodyJson.optString("url"));
			bodyObject.put("filepath", session.filedir+ baseName(bodyJson.optString("message", "")));
			bodyObject.put("size", bodyJson.optString("size"));
			bodyObject.put("extension", bodyJson.opt("extension"));
			bodyObject.put("sys", sequenceNo);
			bodyObject.put("usertype", userType);
			if (sequenceNo == 0
					|| sequenceNo == 14) {
				bodyObject.put("sendstatus", 1);
			}
			bodyObject.put("body", bodyJson.toString());
			message = bodyObject.toString();
		} else {
			JSONObject bodyObject = new JSONObject();
			bodyObject.put("message", bodyJson.optString("message", ""));
			bodyObject.put("body", bodyJson.toString());
			bodyObject.put("sys", sequenceNo);
			bodyObject.put("usertype", userType);
			if (sequenceNo == 0
					|| sequenceNo == 14){
				bodyObject.put("sendstatus", 1);
			}
			message = bodyObject.toString();
		}
		superMsgType = 2;
		try {
			// Uses the same split as the full parser: "tpl_42" gives "tpl", and a missing
			// underscore falls back to the session's template id.
			toUserId = conversationId.substring(0,conversationId.lastIndexOf("_"));
		} catch (Exception e) {
			toUserId = session.templateId;
		}
		String formJson = ChatSdk.sdkParams.get(conversationId);
		// toUsers changes only when a peer was recorded for this conversation; otherwise it keeps
		// its inherited value.
		if (!TextUtils.isEmpty(formJson)) {
			toUsers = formJson;
		}

		return cacheMessageJson();

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Returns the text after the last slash or backslash, mapping "." and ".." to "".
	 */
	private static String baseName(String name) {
		String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		return ".".equals(base) || "..".equals(base) ? "" : base;
	}
}
