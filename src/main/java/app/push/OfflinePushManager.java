/*
 * Registers the device for offline push and keeps the push server informed. startOfflinePush
 * fetches credentials from the push server on a pool thread. The returned JSON array goes to a
 * main-looper Handler, which registers with PushClient for the first entry whose device type is 1,
 * stores the token in the static deviceToken and reports it through reportPushInfo. A successful
 * report calls onPushTypeChanged, which sets ChatSdk.connectState and starts OfflinePushScheduler,
 * while onUserLogout removes the device record. Network calls run on ThreadPoolManager's cached
 * pool, and their failures are logged rather than thrown.
 */
package app.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.chat.ChatSdk;
import app.chat.ChatSession;
import logging.Logger;
import app.network.HttpClient;
import app.network.ThreadPoolManager;
import app.offlinepush.OfflinePushScheduler;
import app.push.PushCallback;
import im.conversation.ImSessionManager;
import push.PushClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflinePushManager implements PushCallback {

	/**
	 * Volatile, so the double-checked locking in getInstance sees a fully built instance.
	 */
	public static volatile OfflinePushManager instance = null ;
	public static String deviceToken ;

	public static OfflinePushManager getInstance(){

		if (instance == null){
			synchronized (OfflinePushManager.class){
				if (instance == null){
					instance = new OfflinePushManager();
				}
			}
		}

		return instance ;
	}

	@Override
	public void onPushTypeReport(int type) {
		// Uses the token stored by the last registration and no app key, so reportPushInfo falls
		// back to the session's getAppPageName value.
		reportPushInfo(deviceToken,null, type);
	}

	@Override
	public void onPushTypeChanged(int pushtype,long delayStart) {
		// Push type 1 sets connectState 2; any other type sets 1.
		if (1 != pushtype){
			ChatSdk.connectState = 1 ;
		} else {
			ChatSdk.connectState = 2 ;
		}
		OfflinePushScheduler.start(pushtype, delayStart);
	}

	@Override
	public void onUserLogout(String userid, String siteid) {
		removeDeviceStatus(userid, siteid);
	}


	@Override
	public void startOfflinePush(Context context) {
		ChatSdk.connectState = 2 ;

		// Credentials are fetched only when extraParams has no entry under the SDK key prefix.
		String sitekey = extraParams.get(ChatSdk.sdkKeyPrefix);
		if (TextUtils.isEmpty(sitekey)){

			fetchAppSecret();
		} else {
			Logger.tag("离线消息推送").info("该站点已经注册推送");
		}
	}

	public String getPushToken() {
		return deviceToken;
	}

	public static String getDeviceToken() {
		return deviceToken;
	}

	public Handler handler = null;
	public Map<String, String> extraParams = new HashMap<>();
	/**
	 * 请求服务器获取离线推送的秘钥
	 */
	private void fetchAppSecret() {
		Logger.tag("离线消息推送").info("获取秘钥");

		try{
			// The Handler is on the main looper, so parsing and PushClient registration happen on
			// the UI thread, not on the pool thread that fetched the data.
			handler = new Handler(Looper.getMainLooper()){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					int what = msg.what ;
					// 10 is the message code the fetch thread sends, with the data array as a
					// string.
					if (what == 10){ // 密钥
						String value = (String) msg.obj;

						try{
							JSONArray ja = new JSONArray(value);
							// One config object serves every entry, and each field is read in its
							// own try, so a missing key skips only that field.
							PushConfig bean = new PushConfig();
							for (int i = 0; i < ja.length(); i++) {

								try{
									bean.appKey = ja.getJSONObject(i).getString("appkey");
								} catch (Exception e){
									e.printStackTrace();
								}

								try{
									bean.masterSecret = ja.getJSONObject(i).getString("mastersecret");
								} catch (Exception e){
									e.printStackTrace();
								}

								try{
									bean.appPushType = ja.getJSONObject(i).getInt("apppushtype");
								} catch (Exception e){
									e.printStackTrace();
								}

								try{
									bean.deviceType = ja.getJSONObject(i).getInt("devicetype");
								} catch (Exception e){
									e.printStackTrace();
								}

								try{
									bean.uSecret = ja.getJSONObject(i).getString("usecret");
								} catch (Exception e){
									e.printStackTrace();
								}

								try{
									bean.url = ja.getJSONObject(i).getString("url");
								} catch (Exception e){
									e.printStackTrace();
								}

								try{
									bean.xKey = ja.getJSONObject(i).getString("xkey");
								} catch (Exception e){
									e.printStackTrace();
								}

								try{
									bean.xSecret = ja.getJSONObject(i).getString("xsecret");
								} catch (Exception e){
									e.printStackTrace();
								}

								try{
									bean.mKey = ja.getJSONObject(i).getString("mkey");
								} catch (Exception e){
									e.printStackTrace();
								}

								try{
									bean.mSecret = ja.getJSONObject(i).getString("msecret");
								} catch (Exception e){
									e.printStackTrace();
								}

								// Only an entry with device type 1 is acted on, and the loop stops
								// at the first such entry; push type 1 registers and reports,
								// while 0 or any other value only logs.
								if (bean.deviceType == 1) {

									if (bean.appPushType == 0) {

										Logger.tag("离线消息推送").info("推送服务不可用");
									} else if (bean.appPushType == 1) {

										Logger.tag("离线消息推送").info("推送服务可用, 注册友盟push,bean.xkey=" + bean.xKey);
										deviceToken = PushClient.register(ChatSdk.appContext, bean.xKey);
										onPushTypeReport(bean.appPushType);
									} else {

										Logger.tag("离线消息推送").info("推送服务不可用");
									}

									break;
								}
							}

						} catch (Exception e){
							e.printStackTrace();
						}
					}
				}
			};

			JSONObject params = new JSONObject();
			// Built outside the worker, so a JSON failure here is caught by the outer handler.
			params.put("siteid", ChatSdk.sdkKeyPrefix);


			ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("action", "json");
						map.put("param", params);

						Map<String, String> extParams = ImSessionManager.getInstance().getSdkParams("离线消息推送");
						String url = extParams.get("pushServer");
						// Without a pushServer SDK parameter nothing is requested and nothing is
						// logged.
						if (TextUtils.isEmpty(url)){

							return;
						}

						Logger.tag("离线消息推送").info( "push的地址pushServer=" + url);

						String queryAppSecretUrl = url + "/imstatus/queryAppSecret";
						Map<String, String> pushApp = HttpClient.getInstance().post(queryAppSecretUrl, map);

						// The response map carries the body under "10" and the error text under
						// "20".
						String pushres = pushApp.get("10");
						Logger.tag("离线消息推送").info( "请求url=" + queryAppSecretUrl + " , 上报im接口 请求体params:" + map.toString());

						if (!TextUtils.isEmpty(pushres)) {
							// 返回数据含秘钥, 不写入日志
							Logger.tag("离线消息推送").info( "push返回数据");

							JSONObject obj = new JSONObject(pushres);
							int code = obj.optInt("code");
							// Only code 200 forwards the data array to the handler; other codes
							// end silently.
							if (code == 200) {
								JSONArray rs = obj.optJSONArray("data");
								Message msg = Message.obtain();
								msg.what = 10;
								msg.obj = rs.toString();
								handler.sendMessage(msg);
							}
						} else {
							String error = pushApp.get("20");
							Logger.tag("离线消息推送").warn("push返回数据" + error);
						}

					} catch (Exception e) {
						Logger.tag("离线消息推送").info("推送服务不可用");
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e){
			Logger.tag("离线消息推送").info("推送服务不可用");

			e.printStackTrace();
		}

	}

	private void removeDeviceStatus(final String userid, final String siteid) {
		ChatSession globalUtil = ChatSdk.getSession();
		// Skips the request when a session exists and its checkNetState returns false; with no
		// session the request still goes ahead.
		if (globalUtil != null && !globalUtil.checkNetState()) {
			Logger.tag("离线消息推送").warn("removeDeviceStatus  network is now available");
			return;
		}

		ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
			// Trace: each failed or empty response raises retryCount and calls run again on the
			// same thread; counts 0 to 3 each send a request, so at most four requests go out
			// before the check at count 4 returns.
			public int retryCount = 0; // 重试次数

				@Override
				public void run() {
					try {
						if (retryCount > 3) {
							return;
						}

						JSONObject param = new JSONObject();
						param.put("userid", userid);
						// Sends the token from the last registration, which is null if none has
						// happened.
						param.put("devicetoken", getDeviceToken());
						param.put("siteid", siteid);

						Map<String, String> extParams = ImSessionManager.getInstance().getSdkParams("离线消息推送");
						String pushServer = extParams.get("pushServer");
						// Unlike fetchAppSecret, only a null pushServer stops here; an empty one
						// still builds a request.
						if (pushServer == null) {
							return;
						}

						Map<String, Object> map = new HashMap<String, Object>();
						map.put("action", "json");
						map.put("param", param);

						Map<String, String> pushApp = HttpClient.getInstance().post(pushServer + "/imstatus/removeDeviceStatus", map);
						String pushres = pushApp.get("10");

						Logger.tag("离线消息推送").info("请求url:" + pushServer + "/imstatus/reportDeviceStatus" + "   " +
								"请求体params:" + map.toString() + "   push返回数据成功" + pushres);


						if (!TextUtils.isEmpty(pushres)) {

							Logger.tag("离线消息推送").info( "推送注销成功");
						} else {

							Logger.tag("离线消息推送").info( "推送注销失败");
							retryCount++;
							run();
						}
					} catch (Exception e) {
						e.printStackTrace();
						retryCount++;
						run();
					}

				}
			});
	}

	public void reportPushInfo(final String token, final String appkey, final int apptype) {
		try {
			ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
				@Override
				public void run() {

					try {
						// Set before any checks, so connectState becomes 2 even when the report is
						// skipped.
						ChatSdk.connectState = 2 ;

						if (TextUtils.isEmpty(token)) {

							Logger.tag("离线消息推送").info("友盟deviceToken 空, 不上报推送绑定信息");
							return;
						}

						String userId = ImSessionManager.getInstance().getCurrentUserId();
						if (TextUtils.isEmpty(userId)) {
							return;
						}

						JSONObject param = new JSONObject();
						param.put("userid", userId);
						param.put("devicetoken", token);
						param.put("apppushtype", apptype);
						// Device type is 3 when ChatSdk.logLevel is 1, otherwise 1.
						param.put("devicetype", (ChatSdk.logLevel == 1) ? 3 : 1);

						ChatSession globalUtil = ChatSdk.getSession();
						if (globalUtil == null) {
							Logger.tag("离线消息推送").warn("reportPushInfo  globalUtil is null");
							return;
						}

						// An empty or null appkey falls back to the session's getAppPageName
						// value.
						if (TextUtils.isEmpty(appkey)) {
							param.put("appid", globalUtil.getAppPageName());
						} else {
							param.put("appid", appkey);
						}

						Map<String, Object> map = new HashMap<String, Object>();
						map.put("action", "json");
						map.put("param", param);

						Map<String, String> extParams = ImSessionManager.getInstance().getSdkParams("离线消息推送");
						String pushServer = extParams.get("pushServer");
						if (pushServer == null) {
							return;
						}

						Map<String, String> pushApp = HttpClient.getInstance().post(pushServer + "/imstatus/reportPushInfo", map);
						String pushres = pushApp.get("10");

						Logger.tag("离线消息推送").info("上报推送信息 url:" + pushServer + "/imstatus/reportPushInfo");
						Logger.tag("离线消息推送").info("上报推送信息 请求体params:" + map.toString());

						if (!TextUtils.isEmpty(pushres)) {
							JSONObject obj = new JSONObject(pushres);
							int code = obj.optInt("code");
							Logger.tag("离线消息推送").info("推送信息 返回数据: " + pushres);
							Logger.tag("离线消息推送").info("推送信息上报成功 一秒以后, 上报开启推送");

							// On code 200, push type 1 is switched on after a 1000 ms delay, which
							// sets connectState to 2 and starts OfflinePushScheduler.
							if (200 == code){

								OfflinePushManager.this.onPushTypeChanged(1, 1000L);
							}
						} else {
							String error = pushApp.get("20");
							Logger.tag("离线消息推送").warn("推送信息上报失败" + error);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
