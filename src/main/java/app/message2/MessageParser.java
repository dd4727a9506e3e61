/*
 * Turns a server message envelope into a normalized JSON payload held in inherited fields, then
 * returns whatever cacheMessageJson produces. parseBody unwraps the "body" object and passes it to
 * parseMessage. parseMessage reads ids and times, resolves the peer user, builds a payload for
 * msgtype 11, 12, 13, 14, 15, 17 or any other value, and derives toUserId from the conversation
 * id. For outgoing messages of those six types that carry a sequId, it also tracks sequence ids
 * per conversation in a static map and posts counters through TaskScheduler. Parsing failures end
 * in an empty string, while failures in the statistics step are only printed.
 */
package app.message2;

import android.text.TextUtils;

import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.chat.payload.ChatRequestBuilder;
import app.hyper.HyperLinkLoader;
import app.util.Md5Util;
import app.event.BusEvent;
import app.event.TaskScheduler;
import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageParser extends ChatRequestBuilder {
	public JSONObject messageJson;
	/**
	 * True for received messages; these drop sys 3 messages and never gather sequence statistics.
	 */
	public boolean incoming;
	/**
	 * Fallback peer id, used when the conversation has no recorded peer and the sender is not of
	 * type 2.
	 */
	public String defaultUserId;

	public MessageParser(JSONObject messageJson, boolean incoming,
                         String defaultUserId) {
		this.messageJson = messageJson;
		this.incoming = incoming;
		this.defaultUserId = defaultUserId;
	}

	/**
	 * Returns "" when the envelope is null or its body is missing or JSON null; a body that is not
	 * an object comes back as null from optJSONObject, and parseMessage's catch then yields "".
	 */
	public String parseBody() {
		if (messageJson == null) {
			return "";
		}
		try {
			if (messageJson.isNull("body")) {// 无body为异常消息
				return "";
			}
			JSONObject bodyJson = messageJson.optJSONObject("body");
			return parseMessage(bodyJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * An active ChatSdk session is required because media paths are built from its folders;
	 * without one, nothing is parsed.
	 */
	public String parseMessage(JSONObject bodyJson){
		ChatSession session = ChatSdk.getSession();
		if (session == null) {
			return "";
		}
		try{
			converId = bodyJson.optString("converid", "");
			messageId = bodyJson.optString("messageid", "");
			createTime = bodyJson.optLong("createat", 0);
			// A missing msgtype defaults to 11 and a missing sys defaults to -1, so a message
			// without sys gets no sendstatus.
			msgType = bodyJson.optInt("msgtype", 11);
			sequenceNo = bodyJson.optInt("sys", -1);
			// Received sys 3 messages are discarded after the id fields are set but before any
			// payload is built.
			if (incoming && sequenceNo== 3) {
				return "";
			}

			// userType starts at ChatSdk.logLevel and is replaced only by a non-empty fromuser's
			// type. A missing or non-object fromuser makes getJSONObject throw, which sets
			// userType to 1 and leaves toUsers untouched.
			int userType = ChatSdk.logLevel;
			JSONObject fromUser = null;
			try {
				fromUser = bodyJson.getJSONObject("fromuser");
				if (fromUser.length() != 0) {
					userType = fromUser.optInt("type");
					String userId = fromUser.optString("userid", "");
					// A type 2 sender becomes the peer and is remembered for the conversation. For
					// other senders the peer is the remembered id, else defaultUserId, else the
					// sender itself.
					if (2 == userType) {
						toUsers = userId;
						ChatSdk.sdkParams.put(converId, userId);
					} else {
						String formJson = ChatSdk.sdkParams.get(converId);
						if (!TextUtils.isEmpty(formJson)) {
							toUsers = formJson;
						} else if(!TextUtils.isEmpty(defaultUserId)){
							toUsers = defaultUserId;
						} else {
							toUsers = userId;
						}
					}
				}
			} catch (Exception e) {
				userType = 1;
			}

			// Only outgoing messages of types 11, 12, 13, 14, 15 and 17 set this, and statistics
			// are gathered only when it is set.
			boolean shouldCache = false;
			if (msgType == 11) {
				JSONObject bodyObject = new JSONObject();
				String message = bodyJson.optString("message", "");
				bodyObject.put("message", message);
				bodyObject.put("msgtime", createTime);
				bodyObject.put("sys", sequenceNo);
				bodyObject.put("usertype", userType);
				if (fromUser != null) {
					bodyObject.put("fromuser", fromUser);
				}

				if (sequenceNo == 0
						|| sequenceNo == 14) {
					bodyObject.put("sendstatus", 1);
				}

				if (bodyJson.has("extend")) {
					String extend = bodyJson.optString("extend");
					bodyObject.put("extend", extend);
				}
				this.message = bodyObject.toString();
				if (!incoming) {
					shouldCache = true;
				}
			} else if (msgType == 12) {
				JSONObject bodyObject = new JSONObject();
				String url = bodyJson.optString("url");

				bodyObject.put("url", url);
				String picPath = bodyJson.optString("message", "");
				this.sourceUrl = bodyJson.optString("sourceurl");
				// An empty name, or the literal text null, is replaced by the md5 of the url plus
				// ".png". If hashing throws, the original name is kept.
				if (TextUtils.isEmpty(picPath)
						|| "null".equalsIgnoreCase(picPath)) {
					try {
						picPath = Md5Util.md5(url) + ".png";
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				bodyObject.put("message", picPath);
				// The thumbnail and full image paths share one file name but sit in different
				// session folders.
				bodyObject.put("picthumbpath", session.picthumbdir + baseName(picPath));
				bodyObject.put("sourceurl", bodyJson.optString("sourceurl"));
				bodyObject.put("picpath", session.picdir + baseName(picPath));
				bodyObject.put("size", bodyJson.optString("size"));
				bodyObject.put("extension", bodyJson.opt("extension"));
				bodyObject.put("sys", sequenceNo);
				bodyObject.put("msgtime", createTime);
				if (sequenceNo == 0
						|| sequenceNo == 14) {
					bodyObject.put("sendstatus", 1);
				}
				if (fromUser != null) {
					bodyObject.put("fromuser", fromUser);
				}
				bodyObject.put("usertype", userType);
				this.message = bodyObject.toString();
				if (!incoming) {
					shouldCache = true;
				}
			} else if (msgType == 13) {
				JSONObject bodyObject = new JSONObject();
				String fileName;
				String url;
				try {
					fileName = bodyJson.optString("message", "");
					url = bodyJson.optString("sourceurl");
					// The audio url prefers sourceurl and falls back to url when sourceurl is
					// empty or the text null. Any failure in this block drops the whole message.
					if (TextUtils.isEmpty(url)
							|| "null".equalsIgnoreCase(url)) {
						url = bodyJson.optString("url");
					}
					if (TextUtils.isEmpty(fileName)
							|| "null".equalsIgnoreCase(fileName)) {
						fileName = Md5Util.md5(url) + ".mp3";
					}
				} catch (Exception e) {
					e.printStackTrace();
					return "";
				}
				bodyObject.put("message", fileName);
				bodyObject.put("msgtime", createTime);
				bodyObject.put("url", url);
				bodyObject.put("path", session.audiodir + baseName(fileName));
				bodyObject.put("size", bodyJson.optString("size"));
				bodyObject.put("duration", bodyJson.optInt("duration"));
				bodyObject.put("sys", sequenceNo);
				if (sequenceNo == 0
						|| sequenceNo == 14) {
					bodyObject.put("sendstatus", 1);
				}
				if (fromUser != null) {
					bodyObject.put("fromuser", fromUser);
				}
				bodyObject.put("usertype", userType);
				this.message = bodyObject.toString();
				if (!incoming) {
					shouldCache = true;
				}
			} else if (msgType == 14) {
				JSONObject bodyObject = new JSONObject();
				// optString with a fallback reads thumbUrl only when url is absent or JSON null.
				bodyObject.put("url", bodyJson.optString("url", bodyJson.optString("thumbUrl")));
				if (TextUtils.isEmpty(bodyJson.optString("sourceurl"))) {
					bodyObject.put("sourceurl", bodyJson.optString("url"));
				} else {
					bodyObject.put("sourceurl", bodyJson.optString("sourceurl"));
				}
				bodyObject.put("duration", bodyJson.optInt("duration"));
				bodyObject.put("sys", sequenceNo);
				bodyObject.put("msgtime", createTime);
				// Unlike types 11, 12, 13 and 17, videos and the default branch set sendstatus
				// only for sys 0.
				if (sequenceNo == 0) {
					bodyObject.put("sendstatus", 1);
				}
				if (fromUser != null) {
					bodyObject.put("fromuser", fromUser);
				}
				bodyObject.put("usertype", userType);
				this.message = bodyObject.toString();
				if (!incoming) {
					shouldCache = true;
				}
			} else if (msgType == 15) {
				HyperLinkLoader hyperLoader = new HyperLinkLoader();
				// The hyperlink payload is built by HyperLinkLoader and gets no usertype field.
				JSONObject bodyObject = hyperLoader.buildHyperData(bodyJson);
				if (fromUser != null) {
					bodyObject.put("fromuser", fromUser);
				}
				bodyObject.put("msgtime", createTime);
				bodyObject.put("sys", sequenceNo);
				this.message = bodyObject.toString();
				if (!incoming) {
					shouldCache = true;
				}
			} else if (msgType == 17) {
				JSONObject bodyObject = new JSONObject();
				bodyObject.put("message",
						bodyJson.optString("message", ""));
				bodyObject.put("url", bodyJson.optString("url"));
				bodyObject.put("filepath", session.filedir
						+ baseName(bodyJson.optString("message", "")));
				bodyObject.put("size", bodyJson.optString("size"));
				bodyObject.put("extension", bodyJson.opt("extension"));
				bodyObject.put("sys", sequenceNo);
				bodyObject.put("usertype", userType);
				bodyObject.put("msgtime", createTime);
				if (sequenceNo == 0
						|| sequenceNo == 14) {
					bodyObject.put("sendstatus", 1);
				}
				if (fromUser != null) {
					bodyObject.put("fromuser", fromUser);
				}
				this.message = bodyObject.toString();
				if (!incoming) {
					shouldCache = true;
				}
			} else {
				JSONObject bodyObject = new JSONObject();
				bodyObject.put("message", bodyJson.optString("message", ""));
				if (fromUser != null) {
					bodyObject.put("fromuser", fromUser);
				}
				bodyObject.put("msgtime", createTime);
				bodyObject.put("sys", sequenceNo);
				bodyObject.put("usertype", userType);
				if (sequenceNo == 0) {
					bodyObject.put("sendstatus", 1);
				}
				this.message = bodyObject.toString();
			}
			superMsgType = 2;
			try {
				// The template id is the conversation id up to its last underscore, so "tpl_42"
				// gives "tpl". With no underscore, substring throws and the session's template id
				// is used instead.
				toUserId = converId.substring(0, converId.lastIndexOf("_"));
				Logger.tag("core层接收到的消息").info("从converid截取的templateId=" + toUserId);
			} catch (Exception e1) {
				toUserId = session.templateId;
			}
			try {
				if (!incoming && shouldCache && bodyJson.has("sequId")) {
					// The per-conversation list is shared by all parsers through the static map.
					// It is sorted first, so its last element is the largest id seen.
					List<Long> list = receivedSequenceIds.get(converId);
					if (list == null) {
						list = new ArrayList<Long>();
						receivedSequenceIds.put(converId, list);
					}
					Collections.sort(list);
					BusEvent sent = new BusEvent();
					// The total counter is posted for every tracked message, before any other
					// check runs.
					TaskScheduler.getInstance().post(sent, 4); //总消息+1

					Logger.tag("统计").info("统计乱序消息 =" + bodyJson.toString());
					long current = bodyJson.optLong("sequId");
					if(list.size() > 0) {
						long lastIndex = list.get(list.size() - 1);
						// If current is 1000 or more below the largest stored id, the list is
						// cleared and current is not stored.
						if (lastIndex - current < 1000) {
							// lastSequenceId is seeded from the list only while it is 0. A current
							// other than the seed plus one posts code 5; for example, seed 7 and
							// current 9.
							if (lastSequenceId == 0) {
								lastSequenceId = lastIndex;
							}
							if (1 + lastSequenceId != current) {// 不是连续的消息id
								TaskScheduler.getInstance().post(sent, 5); //乱序消息+1
							}
							if(!list.contains(current)) {
								list.add(current);
							}else {
								TaskScheduler.getInstance().post(sent, 6); //重复消息+1
								Logger.tag("统计").info("统计重复消息 =" + bodyJson.toString());
							}

							// The lost count is the span from the smallest id to current, minus
							// the number of stored ids. For example, list [5, 6, 8] with current 8
							// gives 4 - 3 = 1.
							long start = list.get(0);
							long amount = current - start + 1;
							long lost = amount - list.size();
							if (lost > 0) {
								sent.setLostCount(lost);
								TaskScheduler.getInstance().post(sent, 7); //丢消息+lost
							}
							sent.setCostTime(System.currentTimeMillis() - createTime);
							TaskScheduler.getInstance().post(sent, 8); //消息总耗时+（System.currentTimeMillis() - createTime）
						} else {
							list.clear();
						}
					} else {
						// The first id of a conversation is only stored; counting starts with the
						// second one.
						list.add(current);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Logger.tag("core层接收到的消息").debug(this.message);
			// Returns the inherited cacheMessageJson result once message and the id fields are
			// set.
			return cacheMessageJson();
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Keeps the text after the last forward or back slash, so a name without one is kept whole;
	 * "." and ".." become "".
	 */
	private static String baseName(String name) {
		String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		return ".".equals(base) || "..".equals(base) ? "" : base;
	}

	/**
	 * Set once per instance from the list; the shown code does not change it afterwards.
	 */
	public long lastSequenceId;
	/**
	 * Keyed by conversation id and shared by every MessageParser in the process.
	 */
	public static Map<String, List<Long>> receivedSequenceIds = new HashMap<String, List<Long>>();
}
