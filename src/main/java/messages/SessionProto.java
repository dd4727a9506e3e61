/*
 * Encodes and decodes the IM link's protobuf envelope by hand, over the protobuf library's coded
 * streams. Each builder fills a private working instance, and build() copies its fields into a
 * fresh object, so later setter calls never reach an envelope already built. Writing goes field by
 * field in number order and leaves out every default value (empty string, zero, false, absent
 * part). A nested part goes out as the length-delimited bytes of its own toByteArray. Reading
 * loops over tags, dispatches on the field number, decodes nested bytes with the part's own parse,
 * and skips unknown fields. toString gives a readable dump built through appendTo.
 */
package messages;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The MQTT payload of the IM link: one Envelope per packet, protobuf on the wire.
 *
 * <pre>
 * message Envelope {
 *   string messageId = 1; string fromUser = 2; string toUser = 3;
 *   string fromConversation = 4; string toConversation = 5; int32 type = 6;
 *   Credentials handshakeMessage = 7;       // type 0
 *   KeepaliveMessage keepaliveMessage = 8;  // type 1
 *   DisconnectMessage disconnectMessage = 9; // type 2
 *   OrderMessage orderMessage = 10;         // type 5
 *   Content documentMessage = 11;           // type 6
 *   Response2 resultMessage = 12;           // type 8
 * }
 * message Credentials { string appkey = 1; string device = 2; string ip = 3; string sessionid = 4; string token = 5; string userid = 6; }
 * message KeepaliveMessage { string sessionId = 1; int64 lastVersion = 2; }
 * message DisconnectMessage { string sessionId = 1; string content = 2; int64 versionId = 3; }
 * message OrderMessage { int32 type = 1; string targetid = 2; int64 expire = 3; int64 versionid = 4; int64 validtime = 5; string content = 6; int64 reviceMsgTime = 7; }
 * message Content { string contentString = 1; int32 type = 2; int64 versionId = 3; }
 * message Response2 { int32 type = 1; bool result = 2; string content = 3; }
 * </pre>
 */
public final class SessionProto {

    /**
     * Holds only static helpers and nested types, so it is never instantiated.
     */
    private SessionProto() {
    }

    /**
     * Turns null into "" so that no string field ever holds null. quote calls replace on its
     * argument, and writeString would otherwise have to tell null apart from empty.
     */
    private static String str(String s) {
        return s == null ? "" : s;
    }

    /**
     * Empty and null strings are not written, as proto3 does for defaults; a reader then gets ""
     * back from the field's initial value, so a round trip keeps the value.
     */
    private static void writeString(CodedOutputStream out, int field, String value) throws IOException {
        if (value != null && value.length() > 0) {
            out.writeString(field, value);
        }
    }

    /**
     * Zero is left out for the same reason; for example, an Envelope with type 0 carries no field
     * 6 at all, and parsing gives type 0 back from the default.
     */
    private static void writeInt(CodedOutputStream out, int field, int value) throws IOException {
        if (value != 0) {
            out.writeInt32(field, value);
        }
    }

    /**
     * Written as int64 varints, which is the wire form the parse side reads with readInt64. A
     * zero, such as a keep-alive lastVersion of 0, produces no bytes for the field.
     */
    private static void writeLong(CodedOutputStream out, int field, long value) throws IOException {
        if (value != 0) {
            out.writeInt64(field, value);
        }
    }

    /**
     * An absent part writes nothing. A present part is serialized on its own and written with
     * writeByteArray, which emits tag, varint length and bytes. That is the length-delimited wire
     * type a nested message uses, so each parse reads it back with readByteArray.
     */
    private static void writeMessage(CodedOutputStream out, int field, Part part) throws IOException {
        if (part != null) {
            byte[] bytes = part.toByteArray();
            out.writeByteArray(field, bytes);
        }
    }

    /**
     * Backslashes are doubled before quotes are escaped; in the other order the backslash added in
     * front of a quote would be doubled too. Example: a"b\c becomes "a\"b\\c". It is used only for
     * toString text, never for the wire.
     */
    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * One nested message: written and printed field by field.
     */
    abstract static class Part {
        abstract void writeTo(CodedOutputStream out) throws IOException;

        abstract void appendTo(StringBuilder sb);

        /**
         * Serializes this part alone into a new byte array. CodedOutputStream buffers internally,
         * so the flush is needed before the bytes are read; without it the array could come back
         * short or empty. A ByteArrayOutputStream does not fail on write, so an IOException here
         * is rethrown unchecked.
         */
        public byte[] toByteArray() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                writeTo(out);
                out.flush();
                return bytes.toByteArray();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Each call builds a new string through appendTo; nested parts print inline inside their
         * parent's braces.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            appendTo(sb);
            return sb.toString();
        }
    }

    /**
     * The top-level packet. Its six nested bodies are all optional, and type says which one the
     * packet is about.
     */
    public static final class Envelope extends Part {
        private String messageId = "";
        private String fromUser = "";
        private String toUser = "";
        private String fromConversation = "";
        private String toConversation = "";
        private int type;
        private Credentials handshakeMessage;
        private KeepaliveMessage keepaliveMessage;
        private DisconnectMessage disconnectMessage;
        private OrderMessage orderMessage;
        private Content documentMessage;
        private Response2 resultMessage;

        /**
         * Private, so new envelopes come only from newBuilder().build() or parseFrom.
         */
        private Envelope() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Reads fields until readTag returns 0 at the end of the input. A field that appears twice
         * keeps its last value, and this includes nested parts, which are replaced rather than
         * merged. Malformed input ends in InvalidProtocolBufferException; no partly read envelope
         * is returned.
         */
        public static Envelope parseFrom(byte[] data) throws InvalidProtocolBufferException {
            Envelope e = new Envelope();
            try {
                CodedInputStream in = CodedInputStream.newInstance(data);
                int tag;
                while ((tag = in.readTag()) != 0) {
                    // A tag is the field number shifted left by three, ORed with the wire type.
                    // Example: tag 58 gives 58 >>> 3 = 7, the handshake field, with wire type 58 &
                    // 7 = 2, length-delimited.
                    switch (tag >>> 3) {
                        case 1: e.messageId = in.readString(); break;
                        case 2: e.fromUser = in.readString(); break;
                        case 3: e.toUser = in.readString(); break;
                        case 4: e.fromConversation = in.readString(); break;
                        case 5: e.toConversation = in.readString(); break;
                        case 6: e.type = in.readInt32(); break;
                        case 7: e.handshakeMessage = Credentials.parse(in.readByteArray()); break;
                        case 8: e.keepaliveMessage = KeepaliveMessage.parse(in.readByteArray()); break;
                        case 9: e.disconnectMessage = DisconnectMessage.parse(in.readByteArray()); break;
                        case 10: e.orderMessage = OrderMessage.parse(in.readByteArray()); break;
                        case 11: e.documentMessage = Content.parse(in.readByteArray()); break;
                        case 12: e.resultMessage = Response2.parse(in.readByteArray()); break;
                        // An unknown field number is stepped over with skipField, so fields this
                        // code does not know are ignored. skipField returns false only on an
                        // end-group tag, and parsing then stops with the fields read so far.
                        default:
                            if (!in.skipField(tag)) {
                                return e;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException ex) {
                // Rethrown as it is, so it is not wrapped a second time by the broader IOException
                // catch below. That catch has to come after this one because
                // InvalidProtocolBufferException is itself an IOException.
                throw ex;
            } catch (IOException ex) {
                throw new InvalidProtocolBufferException(ex);
            }
            return e;
        }

        public String getMessageid() {
            return messageId;
        }

        public String getFromUser() {
            return fromUser;
        }

        public String getToUser() {
            return toUser;
        }

        public String getFromConversation() {
            return fromConversation;
        }

        public String getToConversation() {
            return toConversation;
        }

        public int getType() {
            return type;
        }

        /**
         * Never returns null. A packet without an order body gives a new empty OrderMessage (type
         * 0, versionid 0, content ""), made fresh on each call, so a caller cannot tell an absent
         * body from one whose fields are all default.
         */
        public OrderMessage getOrderMessage() {
            return orderMessage != null ? orderMessage : new OrderMessage();
        }

        public Content getDocumentMessage() {
            return documentMessage != null ? documentMessage : new Content();
        }

        /**
         * Same pattern for the result body: absent gives type 0, result false, content "".
         */
        public Response2 getResultMessage() {
            return resultMessage != null ? resultMessage : new Response2();
        }

        /**
         * Field order here is the numeric order, which matches what parseFrom expects, though
         * parseFrom itself accepts fields in any order.
         */
        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            writeString(out, 1, messageId);
            writeString(out, 2, fromUser);
            writeString(out, 3, toUser);
            writeString(out, 4, fromConversation);
            writeString(out, 5, toConversation);
            writeInt(out, 6, type);
            writeMessage(out, 7, handshakeMessage);
            writeMessage(out, 8, keepaliveMessage);
            writeMessage(out, 9, disconnectMessage);
            writeMessage(out, 10, orderMessage);
            writeMessage(out, 11, documentMessage);
            writeMessage(out, 12, resultMessage);
        }

        @Override
        void appendTo(StringBuilder sb) {
            sb.append("{messageId=").append(quote(messageId)).append(", fromUser=").append(quote(fromUser))
                    .append(", toUser=").append(quote(toUser)).append(", fromConversation=").append(quote(fromConversation))
                    .append(", toConversation=").append(quote(toConversation)).append(", type=").append(type);
            // names runs parallel to parts in the same order, so both arrays must change together;
            // null parts are left out of the text.
            Part[] parts = {handshakeMessage, keepaliveMessage, disconnectMessage, orderMessage, documentMessage, resultMessage};
            String[] names = {"handshakeMessage", "keepaliveMessage", "disconnectMessage", "orderMessage", "documentMessage", "resultMessage"};
            for (int i = 0; i < parts.length; i++) {
                if (parts[i] != null) {
                    sb.append(", ").append(names[i]).append('=');
                    parts[i].appendTo(sb);
                }
            }
            sb.append('}');
        }

        public static final class Builder {
            /**
             * The working instance that the setters change; it never leaves the builder itself.
             */
            private final Envelope e = new Envelope();

            public Builder setMessageId(String value) {
                e.messageId = str(value);
                return this;
            }

            public Builder setFromUser(String value) {
                e.fromUser = str(value);
                return this;
            }

            public Builder setToUser(String value) {
                e.toUser = str(value);
                return this;
            }

            public Builder setFromConversation(String value) {
                e.fromConversation = str(value);
                return this;
            }

            public Builder setToConversation(String value) {
                e.toConversation = str(value);
                return this;
            }

            public Builder setType(int value) {
                e.type = value;
                return this;
            }

            /**
             * Each nested setter calls build on the given sub-builder at once. Changes made to
             * that sub-builder afterwards do not reach this envelope.
             */
            public Builder setHandshakeMessage(Credentials.CredentialsBuilder value) {
                e.handshakeMessage = value.build();
                return this;
            }

            public Builder setKeepaliveMessage(KeepaliveMessage.SessionInfoBuilder value) {
                e.keepaliveMessage = value.build();
                return this;
            }

            public Builder setDisconnectMessage(DisconnectMessage.SessionPayloadBuilder value) {
                e.disconnectMessage = value.build();
                return this;
            }

            public Builder setOrderMessage(OrderMessage.VersionedMessageBuilder value) {
                e.orderMessage = value.build();
                return this;
            }

            public Builder setDocumentMessage(Content.ContentBuilder value) {
                e.documentMessage = value.build();
                return this;
            }

            /**
             * Copies every field into a new Envelope, so the same builder can go on to make
             * further packets. Nested parts are shared by reference; they have no public setters.
             */
            public Envelope build() {
                Envelope copy = new Envelope();
                copy.messageId = e.messageId;
                copy.fromUser = e.fromUser;
                copy.toUser = e.toUser;
                copy.fromConversation = e.fromConversation;
                copy.toConversation = e.toConversation;
                copy.type = e.type;
                copy.handshakeMessage = e.handshakeMessage;
                copy.keepaliveMessage = e.keepaliveMessage;
                copy.disconnectMessage = e.disconnectMessage;
                copy.orderMessage = e.orderMessage;
                copy.documentMessage = e.documentMessage;
                copy.resultMessage = e.resultMessage;
                return copy;
            }

            /**
             * Prints the envelope as built so far, which is handy for logging before build().
             */
            @Override
            public String toString() {
                return e.toString();
            }
        }

        /**
         * Handshake body (type 0).
         */
        public static final class Credentials extends Part {
            /**
             * Every string field starts as "" and setters pass values through str, so none of them
             * holds null.
             */
            private String appkey = "";
            private String device = "";
            private String ip = "";
            private String sessionid = "";
            private String token = "";
            private String userid = "";

            public static CredentialsBuilder newBuilder() {
                return new CredentialsBuilder();
            }

            /**
             * Reads from its own stream over the nested bytes, so it stops at the end of this part
             * and not at the end of the envelope.
             */
            static Credentials parse(byte[] data) throws IOException {
                Credentials c = new Credentials();
                CodedInputStream in = CodedInputStream.newInstance(data);
                int tag;
                while ((tag = in.readTag()) != 0) {
                    switch (tag >>> 3) {
                        case 1: c.appkey = in.readString(); break;
                        case 2: c.device = in.readString(); break;
                        case 3: c.ip = in.readString(); break;
                        case 4: c.sessionid = in.readString(); break;
                        case 5: c.token = in.readString(); break;
                        case 6: c.userid = in.readString(); break;
                        default:
                            if (!in.skipField(tag)) {
                                return c;
                            }
                    }
                }
                return c;
            }

            @Override
            void writeTo(CodedOutputStream out) throws IOException {
                writeString(out, 1, appkey);
                writeString(out, 2, device);
                writeString(out, 3, ip);
                writeString(out, 4, sessionid);
                writeString(out, 5, token);
                writeString(out, 6, userid);
            }

            @Override
            void appendTo(StringBuilder sb) {
                // token is left out of this text; every other field of the handshake is printed.
                sb.append("{appkey=").append(quote(appkey)).append(", device=").append(quote(device))
                        .append(", ip=").append(quote(ip)).append(", sessionid=").append(quote(sessionid))
                        .append(", userid=").append(quote(userid)).append('}');
            }

            public static final class CredentialsBuilder {
                private final Credentials c = new Credentials();

                public CredentialsBuilder setAppkey(String value) {
                    c.appkey = str(value);
                    return this;
                }

                public CredentialsBuilder setDevice(String value) {
                    c.device = str(value);
                    return this;
                }

                public CredentialsBuilder setIp(String value) {
                    c.ip = str(value);
                    return this;
                }

                public CredentialsBuilder setSessionid(String value) {
                    c.sessionid = str(value);
                    return this;
                }

                public CredentialsBuilder setToken(String value) {
                    c.token = str(value);
                    return this;
                }

                public CredentialsBuilder setUserid(String value) {
                    c.userid = str(value);
                    return this;
                }

                /**
                 * Package-private, so a Credentials object is built only through
                 * Envelope.Builder.setHandshakeMessage.
                 */
                Credentials build() {
                    Credentials copy = new Credentials();
                    copy.appkey = c.appkey;
                    copy.device = c.device;
                    copy.ip = c.ip;
                    copy.sessionid = c.sessionid;
                    copy.token = c.token;
                    copy.userid = c.userid;
                    return copy;
                }
            }
        }

        /**
         * Keep-alive body (type 1).
         */
        public static final class KeepaliveMessage extends Part {
            private String sessionId = "";
            /**
             * Zero is not written on the wire, so a lastVersion of 0 and an absent one read back
             * the same.
             */
            private long lastVersion;

            public static SessionInfoBuilder newBuilder() {
                return new SessionInfoBuilder();
            }

            /**
             * Same loop as Envelope.parseFrom. A failure surfaces as an IOException, which
             * Envelope.parseFrom turns into InvalidProtocolBufferException.
             */
            static KeepaliveMessage parse(byte[] data) throws IOException {
                KeepaliveMessage k = new KeepaliveMessage();
                CodedInputStream in = CodedInputStream.newInstance(data);
                int tag;
                while ((tag = in.readTag()) != 0) {
                    switch (tag >>> 3) {
                        case 1: k.sessionId = in.readString(); break;
                        case 2: k.lastVersion = in.readInt64(); break;
                        default:
                            if (!in.skipField(tag)) {
                                return k;
                            }
                    }
                }
                return k;
            }

            @Override
            void writeTo(CodedOutputStream out) throws IOException {
                writeString(out, 1, sessionId);
                writeLong(out, 2, lastVersion);
            }

            @Override
            void appendTo(StringBuilder sb) {
                sb.append("{sessionId=").append(quote(sessionId)).append(", lastVersion=").append(lastVersion).append('}');
            }

            public static final class SessionInfoBuilder {
                private final KeepaliveMessage k = new KeepaliveMessage();

                public SessionInfoBuilder setSessionId(String value) {
                    k.sessionId = str(value);
                    return this;
                }

                public SessionInfoBuilder setLastVersion(long value) {
                    k.lastVersion = value;
                    return this;
                }

                /**
                 * Returns a copy, so the builder can be changed and reused after this call.
                 */
                KeepaliveMessage build() {
                    KeepaliveMessage copy = new KeepaliveMessage();
                    copy.sessionId = k.sessionId;
                    copy.lastVersion = k.lastVersion;
                    return copy;
                }
            }
        }

        /**
         * Disconnect body (type 2).
         */
        public static final class DisconnectMessage extends Part {
            private String sessionId = "";
            private String content = "";
            private long versionId;

            public static SessionPayloadBuilder newBuilder() {
                return new SessionPayloadBuilder();
            }

            /**
             * Reads sessionId, content and versionId; any other field number is skipped.
             */
            static DisconnectMessage parse(byte[] data) throws IOException {
                DisconnectMessage d = new DisconnectMessage();
                CodedInputStream in = CodedInputStream.newInstance(data);
                int tag;
                while ((tag = in.readTag()) != 0) {
                    switch (tag >>> 3) {
                        case 1: d.sessionId = in.readString(); break;
                        case 2: d.content = in.readString(); break;
                        case 3: d.versionId = in.readInt64(); break;
                        default:
                            if (!in.skipField(tag)) {
                                return d;
                            }
                    }
                }
                return d;
            }

            @Override
            void writeTo(CodedOutputStream out) throws IOException {
                writeString(out, 1, sessionId);
                writeString(out, 2, content);
                // versionId goes last, in field-number order, and is left out when it is 0.
                writeLong(out, 3, versionId);
            }

            @Override
            void appendTo(StringBuilder sb) {
                sb.append("{sessionId=").append(quote(sessionId)).append(", content=").append(quote(content))
                        .append(", versionId=").append(versionId).append('}');
            }

            public static final class SessionPayloadBuilder {
                private final DisconnectMessage d = new DisconnectMessage();

                public SessionPayloadBuilder setSessionId(String value) {
                    d.sessionId = str(value);
                    return this;
                }

                public SessionPayloadBuilder setContent(String value) {
                    d.content = str(value);
                    return this;
                }

                public SessionPayloadBuilder setVersionId(long value) {
                    d.versionId = value;
                    return this;
                }

                /**
                 * Package-private, so the copy is made only through
                 * Envelope.Builder.setDisconnectMessage.
                 */
                DisconnectMessage build() {
                    DisconnectMessage copy = new DisconnectMessage();
                    copy.sessionId = d.sessionId;
                    copy.content = d.content;
                    copy.versionId = d.versionId;
                    return copy;
                }
            }
        }

        /**
         * Order body (type 5): the server's receipt of a sent message, or a client order.
         */
        public static final class OrderMessage extends Part {
            /**
             * All seven fields default to 0 or "", which is what getOrderMessage hands back when a
             * packet has no order body.
             */
            private int type;
            private String targetid = "";
            private long expire;
            private long versionid;
            private long validtime;
            private String content = "";
            /**
             * Only parse sets this field; the builder has no setter for it, so a built order
             * always writes it as 0, which leaves it off the wire.
             */
            private long reviceMsgTime;

            public static VersionedMessageBuilder newBuilder() {
                return new VersionedMessageBuilder();
            }

            /**
             * The five int64 fields are read as signed varints, matching writeLong on the write
             * side.
             */
            static OrderMessage parse(byte[] data) throws IOException {
                OrderMessage o = new OrderMessage();
                CodedInputStream in = CodedInputStream.newInstance(data);
                int tag;
                while ((tag = in.readTag()) != 0) {
                    switch (tag >>> 3) {
                        case 1: o.type = in.readInt32(); break;
                        case 2: o.targetid = in.readString(); break;
                        case 3: o.expire = in.readInt64(); break;
                        case 4: o.versionid = in.readInt64(); break;
                        case 5: o.validtime = in.readInt64(); break;
                        case 6: o.content = in.readString(); break;
                        case 7: o.reviceMsgTime = in.readInt64(); break;
                        default:
                            if (!in.skipField(tag)) {
                                return o;
                            }
                    }
                }
                return o;
            }

            public int getType() {
                return type;
            }

            public String getTargetid() {
                return targetid;
            }

            public long getExpire() {
                return expire;
            }

            public long getVersionid() {
                return versionid;
            }

            public long getValidtime() {
                return validtime;
            }

            public String getContent() {
                return content;
            }

            public long getReviceMsgTime() {
                return reviceMsgTime;
            }

            /**
             * Every zero or empty field is skipped, so an OrderMessage with all defaults
             * serializes to no bytes at all, yet it is still written as a present, empty field 10
             * by writeMessage.
             */
            @Override
            void writeTo(CodedOutputStream out) throws IOException {
                writeInt(out, 1, type);
                writeString(out, 2, targetid);
                writeLong(out, 3, expire);
                writeLong(out, 4, versionid);
                writeLong(out, 5, validtime);
                writeString(out, 6, content);
                writeLong(out, 7, reviceMsgTime);
            }

            @Override
            void appendTo(StringBuilder sb) {
                sb.append("{type=").append(type).append(", targetid=").append(quote(targetid)).append(", expire=").append(expire)
                        .append(", versionid=").append(versionid).append(", validtime=").append(validtime)
                        .append(", content=").append(quote(content)).append(", reviceMsgTime=").append(reviceMsgTime).append('}');
            }

            public static final class VersionedMessageBuilder {
                private final OrderMessage o = new OrderMessage();

                public VersionedMessageBuilder setType(int value) {
                    o.type = value;
                    return this;
                }

                public VersionedMessageBuilder setTargetid(String value) {
                    o.targetid = str(value);
                    return this;
                }

                public VersionedMessageBuilder setExpire(long value) {
                    o.expire = value;
                    return this;
                }

                public VersionedMessageBuilder setVersionid(long value) {
                    o.versionid = value;
                    return this;
                }

                public VersionedMessageBuilder setValidtime(long value) {
                    o.validtime = value;
                    return this;
                }

                public VersionedMessageBuilder setContent(String value) {
                    o.content = str(value);
                    return this;
                }

                /**
                 * reviceMsgTime is copied as well, though through this builder it is always 0.
                 */
                OrderMessage build() {
                    OrderMessage copy = new OrderMessage();
                    copy.type = o.type;
                    copy.targetid = o.targetid;
                    copy.expire = o.expire;
                    copy.versionid = o.versionid;
                    copy.validtime = o.validtime;
                    copy.content = o.content;
                    copy.reviceMsgTime = o.reviceMsgTime;
                    return copy;
                }
            }
        }

        /**
         * Document body (type 6): a chat command as JSON text.
         */
        public static final class Content extends Part {
            /**
             * Holds the JSON text of a chat command together with its type and version.
             */
            private String contentString = "";
            private int type;
            private long versionId;

            public static ContentBuilder newBuilder() {
                return new ContentBuilder();
            }

            /**
             * Field 3 is stored in versionId and read back through getVersionid.
             */
            static Content parse(byte[] data) throws IOException {
                Content c = new Content();
                CodedInputStream in = CodedInputStream.newInstance(data);
                int tag;
                while ((tag = in.readTag()) != 0) {
                    switch (tag >>> 3) {
                        case 1: c.contentString = in.readString(); break;
                        case 2: c.type = in.readInt32(); break;
                        case 3: c.versionId = in.readInt64(); break;
                        default:
                            if (!in.skipField(tag)) {
                                return c;
                            }
                    }
                }
                return c;
            }

            public String getContentString() {
                return contentString;
            }

            public int getType() {
                return type;
            }

            public long getVersionid() {
                return versionId;
            }

            /**
             * A Content whose text, type and version are all default serializes to zero bytes.
             */
            @Override
            void writeTo(CodedOutputStream out) throws IOException {
                writeString(out, 1, contentString);
                writeInt(out, 2, type);
                writeLong(out, 3, versionId);
            }

            @Override
            void appendTo(StringBuilder sb) {
                sb.append("{contentString=").append(quote(contentString)).append(", type=").append(type)
                        .append(", versionId=").append(versionId).append('}');
            }

            public static final class ContentBuilder {
                private final Content c = new Content();

                public ContentBuilder setContentString(String value) {
                    c.contentString = str(value);
                    return this;
                }

                public ContentBuilder setType(int value) {
                    c.type = value;
                    return this;
                }

                public ContentBuilder setVersionId(long value) {
                    c.versionId = value;
                    return this;
                }

                /**
                 * Package-private, so a Content is built only through
                 * Envelope.Builder.setDocumentMessage.
                 */
                Content build() {
                    Content copy = new Content();
                    copy.contentString = c.contentString;
                    copy.type = c.type;
                    copy.versionId = c.versionId;
                    return copy;
                }
            }
        }

        /**
         * Result body (type 8): 61 handshake, 62 disconnect, 63 keep-alive, 65 reconnect.
         */
        public static final class Response2 extends Part {
            /**
             * Only parse fills these fields, since this class has no builder; the empty instance
             * from getResultMessage keeps the defaults.
             */
            private int type;
            private boolean result;
            private String content = "";

            /**
             * Reads type, result and content. A bool is a varint on the wire, and readBool takes
             * any nonzero value as true.
             */
            static Response2 parse(byte[] data) throws IOException {
                Response2 r = new Response2();
                CodedInputStream in = CodedInputStream.newInstance(data);
                int tag;
                while ((tag = in.readTag()) != 0) {
                    switch (tag >>> 3) {
                        case 1: r.type = in.readInt32(); break;
                        case 2: r.result = in.readBool(); break;
                        case 3: r.content = in.readString(); break;
                        default:
                            if (!in.skipField(tag)) {
                                return r;
                            }
                    }
                }
                return r;
            }

            public int getType() {
                return type;
            }

            public boolean getResult() {
                return result;
            }

            public String getContent() {
                return content;
            }

            @Override
            void writeTo(CodedOutputStream out) throws IOException {
                writeInt(out, 1, type);
                // A bool is written only when true, the same default-skipping rule writeInt and
                // writeString follow; false reads back from the field's default.
                if (result) {
                    out.writeBool(2, true);
                }
                writeString(out, 3, content);
            }

            @Override
            void appendTo(StringBuilder sb) {
                // result is printed as true or false, and content is quoted like the other
                // strings.
                sb.append("{type=").append(type).append(", result=").append(result)
                        .append(", content=").append(quote(content)).append('}');
            }
        }
    }
}
