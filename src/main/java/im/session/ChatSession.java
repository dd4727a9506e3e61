/*
 * Holds the state of one chat session: unread count, latest message markers, waiter details, queue
 * and voice flags, and three maps. conversationInfoMap is a ConcurrentHashMap from conversation id
 * to ConversationRecord. It is searched by template id or request id, and every removal ends in
 * removeConversationByConverId, which ignores empty ids. targetId2RequestIdMap and
 * kfConversationInfoMap are plain HashMaps, each with its own put and get pair. All fields are
 * public, so callers may also set them directly.
 */
package im.session;

import android.text.TextUtils;

import conversation.ConversationRecord;
import model.WaiterInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 聊天会话
 */
public class ChatSession implements Serializable {

	public static final long serialVersionUID = 9029265721178841898L;
	
	public int unReadMsgNum;//未读消息数
	public Long newMsgTime;//最新消息的时间
	public String newMsgId;//最新消息的ID
	/**
	 * Keyed by target id. Both accessors below store and read an empty or null target id under the
	 * literal key "templateId". Unlike conversationInfoMap, this is a plain HashMap.
	 */
	public Map<String, String> targetId2RequestIdMap = new HashMap<>();
	public volatile boolean isTouchVoice;
	public long sdkdisconnecttime;
	public String templateName = "";
	public String waiterIconUrl = "";
	public String waiterSignature = "";
	public String waiterId = "";
	public String waitername = "";
	public String goodsId;
	public int waiterType = 1;
	public List<WaiterInfo> waiterList = new ArrayList<>();
	public volatile boolean isQueuing = false;
	public String templateid;

	/*
	 存放多会话的信息，key：通信id value：会话信息
	 */
	public Map<String,ConversationRecord> conversationInfoMap = new ConcurrentHashMap<>();
	//客服的通信ID，key：通信ID value：客服信息
	public Map<String,String> kfConversationInfoMap = new HashMap<String,String>();


	/**
	 * Empties the conversation map. The size check only skips calling clear on a map that is
	 * already empty.
	 */
	public void clearConversationInfo() {
		if (this.conversationInfoMap.size()==0){
			return;
		}
		this.conversationInfoMap.clear();
	}

	/** 返回当前通信ID也就是conversationId
	 */
	@SuppressWarnings("rawtypes")
	public String conversationIsExistByTemplateId(String templateId) {
		// Returns the first key that contains templateId as a substring; for example, key "t1_5"
		// matches "t1". The concurrent map's iteration order is unspecified, so with several
		// matches any one may be returned. Returns "" when nothing matches.
		if(null == conversationInfoMap){
			return "";
		}

		Iterator it = conversationInfoMap.entrySet().iterator();
		Map.Entry entry = null;
		String conversationId = "";
		while (it.hasNext()) {
			entry = (Map.Entry) it.next();
			String value = (String) entry.getKey();
			if(value.contains(templateId)){
				conversationId = value;
				break;
			}
		}
		return conversationId;
	}

	/**
	 * Never returns null. A missing id gets a fresh ConversationRecord stored under that id, so
	 * later calls share the same object.
	 */
	public ConversationRecord getConversationInfo(String converId) {
		ConversationRecord conversationInfo = conversationInfoMap.get(converId);
		if (null == conversationInfo) {
			conversationInfo = new ConversationRecord();
			conversationInfoMap.put(converId, conversationInfo);
		}
		return conversationInfo;
	}

 	/** 通过con id 获取kf的conversationid
	 */
	public String getKFConversationInfo(String conversationId) {
		// Returns the JSON text written by putKFCovnersationinfo, not the bare id, so callers must
		// read its conversationinfo field. Returns null when nothing was stored.
		return kfConversationInfoMap.get(conversationId);
	}
	/** 通过会话id 获取templateid
	 */
	public String getTemplateIdByConverId(String conversationId) {
		if (TextUtils.isEmpty(conversationId)) {
			return "";
		}
		// Drops everything from the last underscore onward; for example, "tpl_a_7" gives "tpl_a".
		// With no underscore, lastIndexOf returns -1 and substring throws.
		return conversationId.substring(0, conversationId.lastIndexOf("_"));
	}

	public String getTargetId2RequestIdMap(String targetId) {
		// An empty or null target id reads the shared key "templateId", matching
		// putTargetId2RequestIdMap.
		if(TextUtils.isEmpty(targetId)){
			targetId = "templateId";
		}
		return targetId2RequestIdMap.get(targetId);
	}

	/** 添加通信id与kf的通信id
	 */
	public void putKFCovnersationinfo(String conversationId,String kfconversationId) {
		try {
			// Stores a JSON object holding the id and the current time in milliseconds, such as
			// {"conversationinfo":"kf1","startTime":...}. A JSON failure is printed and nothing is
			// stored.
			JSONObject kfdata = new JSONObject();
			kfdata.put("conversationinfo", kfconversationId);
			kfdata.put("startTime", System.currentTimeMillis());
			kfConversationInfoMap.put(conversationId,kfdata.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void putTargetId2RequestIdMap(String targetId,String requestId){
		//targetId为空时，以"templateId"为key存储
		if(TextUtils.isEmpty(targetId)){
			targetId = "templateId";
		}
		targetId2RequestIdMap.put(targetId,requestId);
	}

	@SuppressWarnings("rawtypes")
	public void removeConversationByRequetId(String requestId) {
		// Finds the first record whose request id equals requestId, skipping records whose request
		// id is empty. With no match conversationId stays null, and the removal below does
		// nothing.
		if (TextUtils.isEmpty(requestId)) {
			return;
		}
		Iterator iter = conversationInfoMap.entrySet().iterator();
		Map.Entry entry;
		String conversationId = null;
		while (iter.hasNext()) {
			entry = (Map.Entry) iter.next();
			ConversationRecord value = (ConversationRecord) entry.getValue();
			String temRequestId = value.getRequestId();
			if (!TextUtils.isEmpty(temRequestId)) {
				if (temRequestId.equals(requestId)) {
					conversationId = String.valueOf(entry.getKey());
					break;
				}
			}
		}
		removeConversationByConverId(conversationId);
	}

	/** 根据templateId删除会话
	 */
	@SuppressWarnings("rawtypes")
	public void removeConversationByTemplateId(String templateId) {
		// Same scan as removeConversationByRequetId, but it compares the record's template id
		// exactly rather than by substring as conversationIsExistByTemplateId does. Only the first
		// match is removed.
		if (TextUtils.isEmpty(templateId)) {
			return;
		}
		Iterator iter = conversationInfoMap.entrySet().iterator();
		Map.Entry entry;
		String conversationId = null;
		while (iter.hasNext()) {
			entry = (Map.Entry) iter.next();
			ConversationRecord conversationInfo = (ConversationRecord) entry.getValue();
			String temTemplateId = conversationInfo.getTemplateId();
			if (!TextUtils.isEmpty(temTemplateId)) {
				if (temTemplateId.equals(templateId)) {
					conversationId = String.valueOf(entry.getKey());
					break;
				}
			}
		}
		removeConversationByConverId(conversationId);
	}
	/** 根据会话id删除会话
	 */
	public void removeConversationByConverId(String conversationId) {
		// This guard covers both finder methods above, which pass null when nothing matched.
		if (TextUtils.isEmpty(conversationId)) {
			return;
		}
		conversationInfoMap.remove(conversationId);
	}

	/**
	 * Updates only the latest-message markers; unReadMsgNum is left unchanged.
	 */
	public void setUnReadNewMsg(String newMsgId, Long newMsgTime){
		this.newMsgId = newMsgId;
		this.newMsgTime = newMsgTime;
	}

}
