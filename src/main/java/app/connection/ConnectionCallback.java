/*
 * Callbacks through which the connection reports handshake content, sent-message receipts, retry
 * requests, rejections and failures.
 */
package app.connection;

import app.message4.NIMMessage;

import org.json.JSONObject;

/**
 * 连接结果回调
 */
public interface ConnectionCallback {

    void onHandshakeResult(JSONObject content);

    void onFailure();

    void onRetrySend(int pushType, String preDownloadId, JSONObject messageJson);

    void onRejected();

    void onMessageSent(NIMMessage message);

}
