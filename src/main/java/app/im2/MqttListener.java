/*
 * Callbacks through which MqttClient reports connection, subscription, message and publish events,
 * from its own methods and from Paho's action and callback threads.
 */
package app.im2;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import app.message4.NIMMessage;

public interface MqttListener {
    void onDisconnected();

    void onDisconnectFailed();

    void onMessageArrived(String topic, MqttMessage message);

    void onConnected();

    void onConnectFailed(Throwable exception);

    void onPublishFailure(String topic, NIMMessage message);


    /**
     * Receives true on connection, and false on a successful disconnect and on several failure
     * paths.
     */
    void onConnectionResult(boolean result);


    void onSubscribed(); // 订阅成功

    void onSubscribeFailed(); // 订阅失败



    void onUnsubscribed(); // 取消订阅成功

    void onUnsubscribeFailed(); // 取消订阅失败

    void onPublishSuccess(String topic, NIMMessage message); // 发布成功并提供主题和消息体

    void onErrorOccurred(Throwable throwable);

}
