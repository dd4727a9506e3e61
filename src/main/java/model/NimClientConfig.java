/*
 * Mutable holder for one client's connection settings: user identity, app key, token, HTTP server
 * and MQTT broker URLs, MQTT client id, IP, version, a ca string and the device description.
 * Fields are public, and most have plain getters or setters. userName and portraitUri have no
 * getter, ip has no setter, and localMaxVersion has neither, so those are reached as fields.
 */
package model;

public class NimClientConfig {
	public int                        connectionType = 0;
	public String                     userId         = "";
	public String                     userName;
	public String                     appKey         = "";
	public String                     token          = "";
	public String                     portraitUri;
	/**
	 * Starts as a new ClientInfo, and toString embeds that object's JSON text.
	 */
	public ClientInfo                 device         = new ClientInfo();
	public String                     httpServerUrl  = "";
	public String                     mqttBrokerUrl  = "";
	public String                     ip             = "";
	/**
	 * Marked volatile so that a write from one thread is visible to reads on other threads without
	 * locking.
	 */
	public volatile long              localMaxVersion= 0;
	public String                     mqttClientId;
	public String                     version;
	public String                     ca;
	public String getCa() {
		return ca;
	}

	public int getConnectionType() {
		return connectionType;
	}

	public String getIp() {
		return ip;
	}

	public String getVersion() {
		return version;
	}

	public String getAppKey() {
		return appKey;
	}

	public ClientInfo getDevice() {
		return device;
	}

	public String getHttpServerUrl() {
		return httpServerUrl;
	}

	public String getMqttBrokerUrl() {
		return mqttBrokerUrl;
	}

	public String getMqttClientId() {
		return mqttClientId;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public void setCa(String _ca) {
		ca = _ca;
	}

	public void setConnectionType(int connectionType) {
		this.connectionType = connectionType;
	}

	public void setVersion(String _version) {
		version = _version;
	}

	public void setAppKey(String _appkey) {
		this.appKey = _appkey;
	}

	public void setHttpServerUrl(String httpServerUrl) {
		this.httpServerUrl = httpServerUrl;
	}

	public void setMqttBrokerUrl(String mqttBrokerUrl) {
		this.mqttBrokerUrl = mqttBrokerUrl;
	}

	public void setMqttClientId(String mqttClientId) {
		this.mqttClientId = mqttClientId;
	}

	public void setPortraitUri(String portraitUri) {
		this.portraitUri = portraitUri;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Lists every field, token and ca included, under the underscore-prefixed labels shown. Null
	 * fields print as null.
	 */
	@Override public String toString() {
		return "NIMClientConfig{" + "connectionType=" + connectionType + ", _userId='" + userId
				+ '\'' + ", _userName='"
				+ userName + '\'' + ", _appkey='" + appKey + '\'' + ", _token='" + token + '\''
				+ ", _portraitUri='"
				+ portraitUri + '\'' + ", _device=" + device + ", _http_serverUrl='"
				+ httpServerUrl + '\''
				+ ", _mqtt_brokerUrl='" + mqttBrokerUrl + '\'' + ", ip='" + ip + '\''
				+ ", _localMaxVersion="
				+ localMaxVersion + ", _mqtt_clientId='" + mqttClientId + '\'' + ", version='"
				+ version + '\''
				+ ", ca='" + ca + '\'' + '}';
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
