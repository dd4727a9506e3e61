/*
 * Runs one MQTT session for an IM user and site. It builds route, message and response topics from
 * the config, then drives connect, subscribe, handshake, unsubscribe and disconnect through byte
 * commands that a single worker thread takes from a queue. MqttListener callbacks from the client
 * turn into further commands, so each step starts only after the client reports the previous one.
 * Incoming envelopes on the response topic are parsed on a pool thread. They are then handed to
 * the ImListener or resolved against the JsonCallback given to connect, and clients are shared
 * across instances through a static cache keyed by broker URL.
 */
package app.im2;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import app.message4.NIMMessage;
import app.event.BusEvent;
import app.event.TaskScheduler;
import logging.Logger;
import messages.SessionProto;
import model.NimClientConfig;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;
import util.network.JsonCallback;
import util.network.ThreadPoolManager;

/**
 * 管理与Mqtt的客户端连接
 */
public class ImConnection implements Runnable, MqttListener {

    /**
     * Set only by connect. Connection failures and the handshake result are reported through it,
     * so those paths depend on connect having run first.
     */
    private JsonCallback callback;

    /**
     * Static, so one MqttClient per broker URL is reused by every ImConnection in the process.
     * release clears all entries, not just the one for this instance.
     */
    private static Map<String, MqttClient> sessionCache = new ConcurrentHashMap<>();

    private String serverUrl;
    private String clientId;
    private String productId;
    private String token;
    private String routeTopic;
    private String messageTopic;
    private String responseTopic;
    private String clientTopic;
    public byte lastState;

    /**
     * Wall-clock timestamps set by the worker and by the handshake reply. In this class they feed
     * only the latency log lines.
     */
    public long connectBeginTime;
    public long connectDoneTime;
    public long connectSentTime;
    public long subscribeSentTime;
    public long subscribeDoneTime;
    public long handshakeDoneTime;
    /**
     * When true, the subscribed step skips the handshake. It is set from outside through
     * markSubscribed.
     */
    private boolean subscribed;
    /**
     * Holds the last onConnectionResult outcome. initMqttClient uses it to decide whether a cached
     * client must reconnect.
     */
    private boolean appForeground;
    /**
     * Set true by onSubscribed and cleared by unsubscribeTopics and onErrorOccurred. With a cached
     * client it lets initMqttClient go straight to the subscribed step.
     */
    private boolean mqttConnected;

    /**
     * Monitor held by the worker loop for as long as it runs.
     */
    private final byte[] lock = new byte[0];
    /**
     * Commands for the worker. postCommand keeps at most one waiting copy of each.
     */
    private LinkedBlockingQueue<Byte> messageQueue;
    private Thread workerThread;
    /**
     * Maps the response topic to the app key, and incoming messages take their site id from this
     * entry.
     */
    private Map<String, String> responseTopics = new ConcurrentHashMap<String, String>();

    private MqttClient mqttClient;

    private ImListener listener;

    public ImConnection(NimClientConfig config, String siteId, ImListener listener) {
        this.listener = listener;
        try {
            String serverUrl = config.getMqttBrokerUrl();
            String clientId = config.getMqttClientId();
            // An empty URL or client id only prints a stack trace. Construction still goes on with
            // those values.
            if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(clientId)){
                try {
                    throw new Exception("params are null");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            this.serverUrl = serverUrl;
            this.clientId = clientId;
            this.productId = config.getAppKey();
            // Example: app key k1, user u7 and site s3 give route s/im/k1/route/u7/s3, message
            // s/im/k1/message/u7/s3, response c/im/k1/message/u7/s3 and client c/im/k1/message/u7.
            // Publishes go to the s/ topics, and the c/ topics are subscribed.
            this.routeTopic = "s/im/" + this.productId + "/route/" + config.getUserId() + "/" + siteId;
            this.messageTopic = "s/im/" + this.productId + "/message/" + config.getUserId() + "/" + siteId;
            this.responseTopic = "c/im/" + this.productId + "/message/" + config.getUserId() + "/" + siteId;
            this.clientTopic = "c/im/" + this.productId + "/message/" + config.getUserId();
            responseTopics.put(this.responseTopic, config.getAppKey());
            Logger.tag("IMCC-连接").info("初始化, url: %s,  clientID: %s", serverUrl, clientId);
            this.token = config.getCa();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The queue and thread are created after the try block, so the worker starts even if
        // reading the config threw.
        messageQueue = new LinkedBlockingQueue<>();
        workerThread = new Thread(this);
        startWorker();
    }

    /**
     * Runs on the worker for the disconnect command. Because the cache is cleared, the next
     * initMqttClient builds a fresh client.
     */
    public void release() {
        mqttClient.disconnect();
        sessionCache.clear();
    }

    /**
     * Reached through the keepalive command. It publishes a type-2 message on the message topic,
     * and its publish result reaches the listener like any other send.
     */
    private void sendHeartbeat() {
        try {
            NIMMessage nimMessage = new NIMMessage();
            nimMessage.setMessageType(2);
            SessionProto.Envelope envelope = listener.buildProtoMessage(nimMessage);
            mqttClient.publish(messageTopic, 1, envelope.toByteArray(), nimMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing mqttConnected first means a later initMqttClient on a cached client resubscribes.
     * The unsubscribe callbacks then queue the disconnect command.
     */
    private void unsubscribeTopics() {
        mqttConnected = false;
        mqttClient.unsubscribe(new String[]{responseTopic, clientTopic});
    }

    /**
     * Both topics go in one request, and onSubscribed or onSubscribeFailed reports the outcome.
     */
    private void subscribeTopics() {
        mqttClient.subscribe(new String[]{responseTopic, clientTopic});
    }

    /**
     * Posts a BusEvent with argument 20 when the content mentions sequId. It then publishes
     * through publish, so a missing client is created first, and the outcome arrives later via
     * onPublishSuccess or onPublishFailure.
     */
    public void sendMessage(NIMMessage nimMessage){
        if (nimMessage.getContentString().contains("sequId")){
            TaskScheduler.getInstance().post(new BusEvent(), 20);
        }
        SessionProto.Envelope envelope = listener.buildProtoMessage(nimMessage);
        publish(messageTopic, 1, envelope.toByteArray(), nimMessage);
    }


    /**
     * Creates the client on demand from the caller's thread. initMqttClient is synchronized
     * because the worker can run it at the same time.
     */
    private void publish(String topic, int qos, byte[] payload, NIMMessage nimMessage){
        if (mqttClient == null){
            initMqttClient();
        }
        mqttClient.publish(topic, qos, payload, nimMessage);
    }

    /**
     * On the route topic (the handshake), success is only logged, since the handshake outcome
     * comes back later as result type 61, while a failed publish fails the connect callback. Sends
     * on any other topic are forwarded to the listener.
     */
    private void handleSendResult(String topic, boolean isSucceeded, NIMMessage nimMessage) {
        if (topic.equals(routeTopic)) {
            if (isSucceeded) {
                Logger.tag("IMCC-连接").info("长连接...握手消息: mqtt 发送成功");
            } else {
                callback.onFailure();
            }
        } else {
            if (isSucceeded) {
                listener.onSendSucceeded(nimMessage);
            } else {
                listener.onSendFailed(nimMessage);
            }
        }
    }

    // 工作线程处理的指令
    private static final byte COMMAND_CONNECT = 0;
    private static final byte COMMAND_CONNECTED = 1;
    private static final byte COMMAND_SUBSCRIBED = 2;
    private static final byte COMMAND_DISCONNECT = 3;
    private static final byte COMMAND_UNSUBSCRIBED = 4;
    private static final byte COMMAND_KEEPALIVE = 5;

    /**
     * A command that is already waiting is not queued again. For example, two onConnected calls
     * before the worker wakes give only one connected step, while a command the worker is
     * executing has left the queue and can be queued again.
     */
    private void postCommand(byte command) {
        if (messageQueue != null) {
            try {
                Logger.tag("IMCC-连接").info("待执行的消息池: " + messageQueue.size());
                if (!messageQueue.contains(command)) {
                    messageQueue.put(command);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Publishes a type-1 message whose id is the current time in milliseconds. Unlike sendMessage,
     * it does not create a missing client.
     */
    public void sendPing(){
        NIMMessage nimMessage = new NIMMessage();
        nimMessage.setMessageType(1);
        nimMessage.setMessageId(String.valueOf(System.currentTimeMillis()));
        SessionProto.Envelope envelope = listener.buildProtoMessage(nimMessage);
        try {
            mqttClient.publish(messageTopic, 1, envelope.toByteArray(), nimMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setConnected(boolean connected){
        mqttConnected = connected;
    }

    public void markSubscribed(boolean subscribed){
        this.subscribed = subscribed;
    }

    /**
     * Thread.start throws if the thread was already started, and that exception is caught and
     * printed here.
     */
    private void startWorker() {
        messageQueue.clear();
        try {
            workerThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // The lock is held for the whole loop, and take blocks until a command arrives.
        synchronized (lock) {
            while (messageQueue != null) {
                try {
                    byte command = messageQueue.take();
                    Logger.tag("IMCC-连接").info("长连接当前状态: %s", command);
                    switch (command) {
                        case COMMAND_CONNECT:
                            connectBeginTime = System.currentTimeMillis();
                            initMqttClient();
                            break;
                        case COMMAND_CONNECTED:
                            // Connect latency is measured from the connect command to this point.
                            connectSentTime = connectDoneTime = System.currentTimeMillis();
                            Logger.tag("请求时间").info("mqtt 连接耗时: "+ (connectDoneTime - connectBeginTime) );
                            subscribeTopics();
                            break;
                        case COMMAND_SUBSCRIBED:
                            subscribeSentTime = subscribeDoneTime = System.currentTimeMillis();
                            Logger.tag("请求时间").info("mqtt 订阅耗时: "+ (subscribeSentTime - connectSentTime) );
                            // Waits 200 ms before the handshake. The handshake latency log
                            // subtracts this same 200 ms.
                            Thread.sleep(200);
                            if (!subscribed){
                                sendHandshake();
                            }
                            break;
                        case COMMAND_DISCONNECT:
                            release();
                            break;
                        case COMMAND_UNSUBSCRIBED:
                            unsubscribeTopics();
                            break;
                        case COMMAND_KEEPALIVE:
                            sendHeartbeat();
                            break;
                    }
                } catch (InterruptedException e) {
                    // An interrupt is printed, and the loop goes back to take the next command.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onMessageArrived(String topic, MqttMessage pkg) {
        if (TextUtils.isEmpty(topic))
            return;
        // Only the response topic is handled, so messages on the client topic or any other topic
        // are dropped. Parsing runs on the pool, and this callback returns without waiting for it.
        if (topic.equals(responseTopic)) {
            ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        SessionProto.Envelope envelope = null;
                        envelope = SessionProto.Envelope.parseFrom(pkg.getPayload());
                        int messageType = envelope.getType();
                        NIMMessage msg;
                        switch (messageType) {
                            // Types 5 and 6 both become a NIMMessage with connection type 1. Type
                            // 6 also posts a BusEvent with argument 15 when its content mentions
                            // sequId.
                            case 5:
                                msg = listener.parseProtoMessage(envelope);
                                msg.setSiteId(responseTopics.get(topic));
                                msg.setConnectionType(1);
                                listener.onMessageReceived(msg);
                                break;
                            case 6:
                                msg = listener.parseProtoMessage(envelope);
                                msg.setSiteId(responseTopics.get(topic));
                                msg.setConnectionType(1);
                                listener.onMessageReceived(msg);
                                if (msg.getContentString().contains("sequId")){
                                    TaskScheduler.getInstance().post(new BusEvent(), 15);
                                }
                                break;
                            // 结果消息
                            case 8:
                                switch (envelope.getResultMessage().getType()) {
                                    // kalive 结果
                                    case 63:
                                        Logger.tag("IMCC-连接").info("长连接发送 kalive成功");
                                        break;
                                    // 握手结果
                                    case 61:
                                        // On success, a non-empty content string is parsed as JSON
                                        // and passed to the callback. Empty content passes an
                                        // empty object, and malformed JSON reports a failure.
                                        if (envelope.getResultMessage().getResult()) {
                                            handshakeDoneTime = System.currentTimeMillis();
                                            // Example: subscribe done at 1000 and the reply at
                                            // 1450 log 250 ms, because the 200 ms sleep is
                                            // excluded.
                                            Logger.tag("请求时间").info("IM 握手消息耗时: " + (handshakeDoneTime - subscribeDoneTime - 200));
                                            try {
                                                String result = envelope.getResultMessage().getContent();
                                                Logger.tag("IMCC-连接").info("长连接发送 握手消息成功, result: %s", result);
                                                JSONObject jsonObject = new JSONObject();
                                                if (!TextUtils.isEmpty(result)) {
                                                    jsonObject = new JSONObject(result);
                                                }
                                                callback.onSuccess(jsonObject);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                callback.onFailure();
                                            }
                                        } else {
                                            callback.onFailure();
                                            Logger.tag("IMCC-连接").warn("长连接发送 握手消息失败");
                                            // A rejected handshake tears the session down: first
                                            // unsubscribe, then disconnect through the unsubscribe
                                            // callbacks.
                                            postCommand(COMMAND_UNSUBSCRIBED);
                                        }
                                        break;
                                    // 重连
                                    case 65:
                                        // Stops the client's own reconnect before handing the
                                        // retry to the listener.
                                        if (mqttClient != null)
                                            mqttClient.cancelReconnect();
                                        listener.onRetry();
                                        break;
                                    // 断开
                                    case 62:
                                        // Same teardown as a rejected handshake.
                                        postCommand(COMMAND_UNSUBSCRIBED);
                                        Logger.tag("IMCC-连接").warn("长连接回调 断开成功");
                                        break;
                                }

                        }
                    } catch (Exception e) {

                        // A payload that fails to parse, or any error in the handlers, is printed,
                        // and the message is dropped.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onConnected() {
        // Only queues the next step. Subscribing happens on the worker thread.
        postCommand(COMMAND_CONNECTED);
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnectFailed(Throwable ex) {
        callback.onFailure();
    }

    @Override
    public void onDisconnectFailed() {
        callback.onFailure();
    }

    @Override
    public void onPublishSuccess(String topic, NIMMessage nimMessage) {
        // Result handling moves off the MQTT callback thread onto the shared pool.
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                handleSendResult(topic, true, nimMessage);
            }
        });
    }

    @Override
    public void onPublishFailure(String topic, NIMMessage nimMessage) {
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                handleSendResult(topic, false, nimMessage);
            }
        });
    }


    @Override
    public void onErrorOccurred(Throwable ex) {
        // With the flag cleared, a reused cached client goes through a full resubscribe.
        mqttConnected = false;
        callback.onFailure();
    }

    @Override
    public void onSubscribed() {
        // mqttConnected is set here, after the subscription succeeds, not in onConnected.
        mqttConnected = true;
        postCommand(COMMAND_SUBSCRIBED);
    }

    @Override
    public void onSubscribeFailed() {
        // Empties the shared cache, so the next attempt creates a new client instead of reusing
        // this one.
        if (sessionCache.size() != 0) {
            sessionCache.clear();
        }
        callback.onFailure();
    }

    @Override
    public void onUnsubscribed() {
        // Both unsubscribe outcomes end in the disconnect command, so teardown continues even when
        // unsubscribing fails.
        postCommand(COMMAND_DISCONNECT);
    }

    @Override
    public void onUnsubscribeFailed() {
        postCommand(COMMAND_DISCONNECT);
    }


    /**
     * Called by the worker for the connect command and by publish when no client is held. It is
     * synchronized on this instance so the two callers cannot build a client at once.
     */
    private synchronized void initMqttClient() {
        mqttClient = sessionCache.get(serverUrl);
        if (mqttClient != null) {
            // isSame compares the cached client's user id with this connection's app key. A
            // mismatch forces the connected step, which subscribes this instance's topics.
            boolean isSame = mqttClient.getUserId().equals(productId);
            mqttClient.setListener(this);
            // appForeground is false until onConnectionResult reports success. In that case the
            // client reconnects and resubscribes. Otherwise, a connected client with the same
            // id goes straight to the subscribed step.
            if (!appForeground){
                mqttClient.connectClient();
                postCommand(COMMAND_CONNECTED);
            }else {
                if (mqttConnected && isSame){
                    // Example: a cached client with last connection result true, mqttConnected
                    // true and the same id skips subscribing, and the worker goes to the handshake
                    // step.
                    postCommand(COMMAND_SUBSCRIBED);
                }else {
                    postCommand(COMMAND_CONNECTED);
                }
            }
            Logger.tag("IMCC-连接").info("mqtt 已存在");
        } else {
            Logger.tag("IMCC-连接").info("创建mqtt");
            // A new client reports through onConnected, which queues the connected step, so
            // nothing is posted here.
            mqttClient = new MqttClient(serverUrl, clientId, this, productId, token);
            mqttClient.connect();
            // Cached after connect is called, so other instances with the same URL reuse this
            // client.
            sessionCache.put(serverUrl, mqttClient);
        }
    }

    @Override
    public void onConnectionResult(boolean success) {
        appForeground = success;
        // 1：网络可用，2：网络不可用
        int status = success ? 1 : 2;
        listener.onNetworkStatusChanged(status);
    }

    /**
     * Cancels pending reconnects, then queues the keepalive command, which makes the worker send
     * the heartbeat.
     */
    public void disconnect() {
        if (mqttClient != null){
            mqttClient.cancelReconnect();
        }
        postCommand(COMMAND_KEEPALIVE);
    }

    /**
     * Entry point. It sets callback before queuing the connect command, and the worker then runs
     * connect, subscribe and handshake in turn.
     */
    public void connect(JsonCallback callback) {
        this.callback = callback;
        postCommand(COMMAND_CONNECT);
    }

    /**
     * Sends a type-0 message on the route topic. A throwing publish fails the callback at once,
     * while a reported publish failure fails it through handleSendResult.
     */
    private void sendHandshake() {
        NIMMessage message = new NIMMessage();
        message.setMessageType(0);
        SessionProto.Envelope envelope = listener.buildProtoMessage(message);
        Logger.tag("IMCC-连接").info("长连接...握手消息: %s", envelope.toString());
        Logger.tag("IMCC-连接").info("长连接...握手消息 topic: %s", routeTopic);
        try {
            mqttClient.publish(routeTopic, 1, envelope.toByteArray(), message);
        } catch (Exception e) {
            callback.onFailure();
        }
    }
}
