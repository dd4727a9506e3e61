/*
 * Callbacks that ImConnection uses to convert between NIMMessage and protobuf envelopes, and to
 * report sends, received messages, retries and network status.
 */
package app.im2;

import app.message4.NIMMessage;
import messages.SessionProto;

public interface ImListener {
    NIMMessage parseProtoMessage(SessionProto.Envelope envelop);

    void onMessageReceived(NIMMessage message);

    SessionProto.Envelope buildProtoMessage(NIMMessage message);

    void onSendSucceeded(NIMMessage message);

    void onSendFailed(NIMMessage message);

    void onRetry();

    void onNetworkStatusChanged(int status);
}
