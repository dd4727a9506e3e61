/*
 * Holds one Paho asynchronous MQTT client for the IM connection and forwards its events to one
 * MqttListener. connect() rebuilds the options and the underlying client on each call, then
 * connectClient() starts the asynchronous connect. Paho reports the outcome through
 * connectComplete or connectionLost. connectionLost calls scheduleReconnect, which hands a shared
 * ReconnectTask to TaskScheduler; each run of that task compares the elapsed time with a growing
 * interval and calls connect() again until connected is true. The connected, connecting and
 * reconnecting flags are plain fields, set from Paho callback threads and from scheduler runs.
 */
package app.im2;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.net.SocketFactory;

import logging.Logger;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.IMqttToken;

import app.message4.NIMMessage;

import util.network.TaskScheduler;

import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

/**
 * Wraps MqttAsyncClient and receives its callbacks. Automatic reconnect is turned off in connect(), so
 * reconnection is driven by ReconnectTask through TaskScheduler, with the connected, connecting
 * and reconnecting flags guarding each stage.
 */
public class MqttClient implements MqttCallbackExtended {
    /**
     * Static, so every MqttClient instance looks up the same entry under the key "mqttRun"; the
     * cached ReconnectTask is an inner instance and reads the fields of the client that created
     * it.
     */
    public static Map<String, ReconnectTask> taskCache = new HashMap<>();

    public MqttAsyncClient mqttClient;
    public MqttConnectOptions connectOptions;
    public MqttListener listener;
    public String clientId;
    public String serverUri;
    public String userId;
    public String token;

    /**
     * Set at the start of connectClient and cleared when Paho's connect action succeeds or fails,
     * or when the connect call throws; while it is set, further connectClient calls return at
     * once.
     */
    public boolean connecting;
    /**
     * Set by scheduleReconnect and cleared only by ReconnectTask once it sees connected; while it
     * is true, further scheduleReconnect calls are ignored.
     */
    public boolean reconnecting;

    /**
     * Set by connectComplete, or by connectClient when the Paho client is already connected;
     * cleared by connectionLost and by a successful disconnect. connect() returns early while it
     * is true.
     */
    public boolean connected;

    /**
     * Time in milliseconds of the last reconnect attempt; 0 means no attempt yet, and
     * ReconnectTask then takes its first run time as the start.
     */
    public long lastAttemptTime;
    /**
     * Not reset after a successful reconnect; scheduleReconnect sets it back to 0 only once it
     * exceeds 100000.
     */
    public int retryCount;

    public ReconnectTask reconnectTask;

    /**
     * Milliseconds ReconnectTask waits between attempts; it grows by backoffFactor after each
     * attempt and is not reset anywhere in this class.
     */
    public int reconnectInterval = 5000;

    public float backoffFactor = 1.2f; // 退避倍数
    public int maxInterval = 30000; // 最大退避时间

    public MqttClient(String serverUri, String clientId, MqttListener listener, String userId, String token) {
        this.listener = listener;
        this.clientId = clientId;
        this.serverUri = serverUri;
        this.userId = userId;
        this.token = token;

    }

    /**
     * Runnable handed to TaskScheduler. Each run does nothing until more than reconnectInterval
     * milliseconds have passed since lastAttemptTime, then either ends the reconnect cycle or
     * makes one more attempt.
     */
    public class ReconnectTask implements Runnable {

        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            // On the first run the elapsed time is therefore 0, so the first attempt comes only on
            // a run more than reconnectInterval (initially 5000 ms) later.
            if (lastAttemptTime == 0) lastAttemptTime = currentTime;

            if (currentTime - lastAttemptTime >  reconnectInterval) {// 重连时间间隔
                // Success is detected only by polling the flag that connectComplete sets; clearing
                // reconnecting and unscheduling lets a later connectionLost start a new cycle.
                if (connected) {
                    Logger.tag("IMCC-MQTT").info("mqtt 重连成功");
                    reconnecting = false;
                    TaskScheduler.unschedule(this);

                } else {
                    // This holds at retries 3, 16, 29 and so on. The count is appended
                    // cumulatively, for example "abc" becomes "abc3" and then "abc316". connect()
                    // builds a fresh MqttAsyncClient from clientId, so the next attempt uses the new
                    // id.
                    if (retryCount % 13 == 3) {
                        clientId += retryCount;
                    }
                    Logger.tag("IMCC-MQTT").info("mqtt重连 次数: " + retryCount + " clientid : " + clientId + "  重连时间间隔: " + reconnectInterval); // 第几次重连

                    // connectClient skips the attempt while connecting is still set from an
                    // earlier attempt, yet the counter and timer below still advance.
                    connect();
                    retryCount++;
                    lastAttemptTime = currentTime; // 重置计时器
                    // With integer truncation the interval runs 5000, 6000, 7200, 8640, 10368,
                    // 12441, 14929, 17914, 21496, 25795, 30954; growth stops once it reaches
                    // maxInterval, so it settles at 30954.
                    if (reconnectInterval<maxInterval) {
                        reconnectInterval = (int) (reconnectInterval * backoffFactor); // 更新重连间隔时间
                    }
                }
            }
        }
    }

    /**
     * Only unschedules the task; it does not clear reconnecting, which scheduleReconnect checks.
     */
    public void cancelReconnect() {
        if (reconnectTask != null) TaskScheduler.unschedule(reconnectTask);
    }

    /*订阅*/
    public void subscribe(final String[] topics) {
        Logger.tag("IMCC-MQTT").info("mqtt 订阅");
        try {
            // Paho calls these after the broker answers; failure is reported through
            // onErrorOccurred, not onSubscribeFailed.
            IMqttActionListener actionListener = new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Logger.tag("IMCC-MQTT").info("mqtt 订阅  成功");
                    Logger.tag("IMCC-MQTT").info("订阅topics: %s", Arrays.asList(topics).toString());
                    listener.onSubscribed();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Logger.tag("IMCC-MQTT").info("mqtt 订阅  失败");
                    listener.onErrorOccurred(exception);
                }
            };

            try {
                // Requests QoS 1, with QoS values paired to topics by index. A synchronous throw
                // here, for example when the client is not connected, is reported as both a failed
                // subscribe and a lost connection.
                mqttClient.subscribe(topics, new int[]{1, 1}, "Subscribe context", actionListener);
            } catch (Exception e) {
                listener.onSubscribeFailed();
                notifyConnectionChanged(false);
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*反订阅     */
    public void unsubscribe(String[] topics) {
        Logger.tag("IMCC-MQTT").info("mqtt 反订阅");
        IMqttActionListener actionListener = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                Logger.tag("IMCC-MQTT").info("mqtt 反订阅 成功");
                listener.onUnsubscribed();
                notifyConnectionChanged(false);
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                Logger.tag("IMCC-MQTT").info("mqtt 反订阅 失败");
                listener.onUnsubscribeFailed();
            }
        };

        try {
            // Only MqttException is caught here, and it is not passed to the listener; otherwise
            // the outcome arrives through the action listener above.
            mqttClient.unsubscribe(topics, "unSubscrib context", actionListener);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no listener is set.
     */
    public final void notifyConnectionChanged(boolean isConnected) {
        if (listener != null) {
            listener.onConnectionResult(isConnected);
        }
    }

    /*收到消息*/
    @Override
    public void messageArrived(final String topic, final MqttMessage packet) {
        // Runs on Paho's callback thread; the listener gets the raw MqttMessage with its payload
        // undecoded.
        listener.onMessageArrived(topic, packet);
        Logger.tag("IMCC-MQTT").info("mqtt接收到消息");
    }

    /*失去连接*/
    @Override
    public void connectionLost(Throwable throwable) {
        // Clearing the flag first lets the connect() made by ReconnectTask proceed instead of
        // returning early.
        connected = false;
        Logger.tag("IMCC-MQTT").info("mqtt失去连接");
        scheduleReconnect();
    }

    /*消息发送完毕*/
    @Override
    public void deliveryComplete(IMqttDeliveryToken deliveryToken) {
        Logger.tag("IMCC-MQTT").info("mqtt 发送完成");
    }

    /*连接成功*/
    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        Logger.tag("IMCC-MQTT").info("mqtt连接完成end end end");
        // Each attempt builds a new client with this object as its callback, so this runs for the
        // first connect and for every reconnect; for asynchronous connects this is where connected
        // becomes true.
        connected = true;
        listener.onConnected();
        notifyConnectionChanged(true);
    }

    /*断开连接*/
    public void disconnect() {
        Logger.tag("IMCC-MQTT").info("mqtt 发送断开");
        IMqttActionListener disconnectActionListener = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                Logger.tag("IMCC-MQTT").info("mqtt 断开成功");
                // A scheduled ReconnectTask is not cancelled here.
                connected = false;
                listener.onDisconnected();
                notifyConnectionChanged(false);
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                Logger.tag("IMCC-MQTT").info("mqtt 断开失败");
                listener.onDisconnectFailed();
            }
        };

        // With no client yet, returns without notifying the listener.
        if (null == mqttClient) {
            return;
        }
        try {
            mqttClient.disconnect("Disconnect context", disconnectActionListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUserId() {
        return userId;
    }

    /*连接*/
    public synchronized void connect() {
        if (connected) return;

        try {
            // A missing server URI or client id ends the attempt silently; connecting is untouched
            // because connectClient has not run.
            if (TextUtils.isEmpty(serverUri) || TextUtils.isEmpty(clientId)) return;
            Logger.tag("IMCC-MQTT").info("wss : " + serverUri + "  clientId : " + clientId);

            // Options are rebuilt on every call, so changes made to an earlier connectOptions
            // object do not carry over.
            connectOptions = new MqttConnectOptions();
            // Version 4 selects MQTT 3.1.1. With a clean session the broker keeps no subscriptions
            // across connects, so topics must be subscribed again after each reconnect. Connection
            // timeout is 10 seconds and keep-alive is 45 seconds.
            connectOptions.setMqttVersion(4);
            connectOptions.setUserName("ntguest");
            connectOptions.setPassword("<MQTT_PASSWORD>".toCharArray());
            connectOptions.setCleanSession(true);
            connectOptions.setConnectionTimeout(10);
            connectOptions.setAutomaticReconnect(false);
            connectOptions.setKeepAliveInterval(45);

            // With a non-empty token, the connection uses a socket factory built from that PEM
            // text; otherwise no socket factory is set.
            if (!TextUtils.isEmpty(token)) {
                SocketFactory socketFactory = TlsSocketFactories.createSocketFactoryFromPem(token); // 获取socketFactory
                connectOptions.setSocketFactory(socketFactory); // 使用socketFactory
            }

            // In-flight message state is persisted as files under the JVM temp directory; without
            // one the attempt is abandoned and nothing is reported.
            final String tmpDir = System.getProperty("java.io.tmpdir");
            if (TextUtils.isEmpty(tmpDir)) {
                Logger.tag("IMCC-MQTT").info("mqtt 文件存储为空");
                return;
            }
            final MqttDefaultFilePersistence dataStore = new MqttDefaultFilePersistence(tmpDir);

            // The previous client is closed before being replaced. Close failures, such as closing
            // a client that is still connected, are only printed.
            if (mqttClient != null) {
                try {
                    mqttClient.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mqttClient = new MqttAsyncClient(serverUri, clientId, dataStore);
            mqttClient.setCallback(this);
            // While disconnected, the new client buffers up to 5000 outgoing messages.
            final DisconnectedBufferOptions bufferOpts = new DisconnectedBufferOptions();
            bufferOpts.setBufferEnabled(true);
            bufferOpts.setBufferSize(5000);
            mqttClient.setBufferOpts(bufferOpts);

            connectClient();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void connectClient() {
        if (connecting) return;
        connecting = true;

        final IMqttActionListener connectActionListener = new IMqttActionListener() {

            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                // connected is not set here; connectComplete does that.
                connecting = false;
                Logger.tag("IMCC-MQTT").info("mqtt连接成功");
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                Logger.tag("IMCC-MQTT").info("mqtt连接失败");
                connecting = false;
                // No reconnect is scheduled from here; in this class only connectionLost calls
                // scheduleReconnect.
                listener.onConnectFailed(exception);
            }
        };
        try {

            // Reports an already connected client the same way connectComplete does.
            if (mqttClient.isConnected()) {
                connected = true;
                listener.onConnected();
                notifyConnectionChanged(true);
            } else {
                mqttClient.connect(connectOptions, null, connectActionListener);
            }
        } catch (Exception e) {
            connecting = false;
            e.printStackTrace();
        }
    }




    /*发布消息*/
    public void publish(final String topic, int qos, byte[] content, final NIMMessage originalMessage) {
        Logger.tag("IMCC-MQTT").info("长连接...发送消息 topic: %s", topic);
        Logger.tag("IMCC-MQTT").info("mqtt连接发送消息");
        final MqttMessage message = new MqttMessage(content);

        message.setQos(qos);
        message.setRetained(false);

        // This local is named listener and shadows the field, which is why the callbacks use
        // MqttClient.this.listener.
        IMqttActionListener listener = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                Logger.tag("IMCC-MQTT").info("mqtt连接发送消息  成功");
                MqttClient.this.listener.onPublishSuccess(topic, originalMessage);
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                Logger.tag("IMCC-MQTT").info("mqtt连接发送消息  失败");
                MqttClient.this.listener.onPublishFailure(topic, originalMessage);
            }
        };

        try {
            // A MqttException here is reported as a lost connection, not as a publish failure, so
            // onPublishFailure is not called for it.
            mqttClient.publish(topic, message, null, listener);
        } catch (MqttException e) {
            Logger.tag("IMCC-MQTT").info("mqtt连接发送消息  失败" + e.getMessage());
            notifyConnectionChanged(false);
        }
    }

    /**
     * Called from connectionLost. The first call stores a ReconnectTask in taskCache and later
     * calls reuse it; the task is then handed to TaskScheduler with a 1000 ms argument.
     */
    public final void scheduleReconnect() {
        if (reconnecting) return;
        reconnectTask = taskCache.get("mqttRun");
        if (reconnectTask == null) {
            reconnectTask = new ReconnectTask();
            taskCache.put("mqttRun", reconnectTask);
        }
        Logger.tag("IMCC-MQTT").info("mqtt 正在重连");
        reconnecting = true;
        // Keeps the counter bounded; the check runs only when a new cycle starts.
        if (retryCount > 100000) {
            retryCount = 0;
        }
        TaskScheduler.schedule(reconnectTask, 1000);
    }

    /**
     * Replaces the target of all later callbacks, including those for operations already in
     * progress, because the anonymous listeners read this field when they fire.
     */
    public void setListener(MqttListener listener) {
        this.listener = listener;
    }


}
