// Stand-in for the chat service's servers: the MQTT payload envelope (messages.SessionProto on the client),
// read and written field by field with protobuf's CodedInputStream / CodedOutputStream.
// Field numbers as noted in /work/tools/SESSIONPROTO.md.
package chatserver;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class Envelope {

    // envelope types
    public static final int HANDSHAKE = 0;
    public static final int KEEPALIVE = 1;
    public static final int DISCONNECT = 2;
    public static final int RECEIPT = 5;
    public static final int DOCUMENT = 6;
    public static final int RESULT = 8;

    // envelope fields
    static final int F_MESSAGE_ID = 1, F_FROM_USER = 2, F_TO_USER = 3, F_FROM_CONVERSATION = 4,
            F_TO_CONVERSATION = 5, F_TYPE = 6;
    /** Field number of the body, by envelope type: handshake 7, keep-alive 8, disconnect 9, receipt 10, document 11, result 12. */
    static int bodyField(int type) {
        switch (type) {
            case HANDSHAKE: return 7;
            case KEEPALIVE: return 8;
            case DISCONNECT: return 9;
            case RECEIPT: return 10;
            case DOCUMENT: return 11;
            case RESULT: return 12;
            default: return 0;
        }
    }

    // Credentials (handshake body)
    public static final int CRED_APPKEY = 1, CRED_DEVICE = 2, CRED_IP = 3, CRED_SESSIONID = 4, CRED_TOKEN = 5, CRED_USERID = 6;
    // KeepaliveMessage
    public static final int KA_SESSION_ID = 1, KA_LAST_VERSION = 2;
    // DisconnectMessage
    public static final int DC_SESSION_ID = 1, DC_CONTENT = 2, DC_VERSION_ID = 3;
    // OrderMessage (receipt body)
    public static final int ORD_TYPE = 1, ORD_TARGETID = 2, ORD_EXPIRE = 3, ORD_VERSIONID = 4, ORD_VALIDTIME = 5,
            ORD_CONTENT = 6, ORD_REVICE_MSG_TIME = 7;
    // Content (document body)
    public static final int DOC_CONTENT_STRING = 1, DOC_TYPE = 2, DOC_VERSION_ID = 3;
    // Response2 (result body)
    public static final int RES_TYPE = 1, RES_RESULT = 2, RES_CONTENT = 3;

    public String messageId = "";
    public String fromUser = "";
    public String toUser = "";
    public String fromConversation = "";
    public String toConversation = "";
    public int type;
    /** The body's fields by number: String for strings, Long for varints (ints, longs and bools). */
    public final Map<Integer, Object> body = new TreeMap<>();

    public Envelope() {
    }

    public Envelope(int type) {
        this.type = type;
    }

    public String str(int field) {
        Object v = body.get(field);
        return v instanceof String ? (String) v : "";
    }

    public long num(int field) {
        Object v = body.get(field);
        return v instanceof Long ? (Long) v : 0L;
    }

    public Envelope put(int field, Object value) {
        if (value instanceof Integer) {
            value = ((Integer) value).longValue();
        } else if (value instanceof Boolean) {
            value = ((Boolean) value) ? 1L : 0L;
        }
        body.put(field, value);
        return this;
    }

    public static Envelope parse(byte[] data) throws IOException {
        Envelope e = new Envelope();
        CodedInputStream in = CodedInputStream.newInstance(data);
        byte[] bodyBytes = null;
        int bodyNumber = 0;
        int tag;
        while ((tag = in.readTag()) != 0) {
            int number = WireFormat.getTagFieldNumber(tag);
            switch (number) {
                case F_MESSAGE_ID: e.messageId = in.readString(); break;
                case F_FROM_USER: e.fromUser = in.readString(); break;
                case F_TO_USER: e.toUser = in.readString(); break;
                case F_FROM_CONVERSATION: e.fromConversation = in.readString(); break;
                case F_TO_CONVERSATION: e.toConversation = in.readString(); break;
                case F_TYPE: e.type = in.readInt32(); break;
                default:
                    if (number >= 7 && number <= 12 && WireFormat.getTagWireType(tag) == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
                        bodyNumber = number;
                        bodyBytes = in.readByteArray();
                    } else {
                        in.skipField(tag);
                    }
            }
        }
        // the body kept is the one the type names (a sender writes only that one)
        if (bodyBytes != null && bodyNumber == bodyField(e.type)) {
            CodedInputStream b = CodedInputStream.newInstance(bodyBytes);
            while ((tag = b.readTag()) != 0) {
                int number = WireFormat.getTagFieldNumber(tag);
                int wire = WireFormat.getTagWireType(tag);
                if (wire == WireFormat.WIRETYPE_VARINT) {
                    e.body.put(number, b.readInt64());
                } else if (wire == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
                    e.body.put(number, b.readString());
                } else {
                    b.skipField(tag);
                }
            }
        }
        return e;
    }

    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bodyBytes = new ByteArrayOutputStream();
            CodedOutputStream b = CodedOutputStream.newInstance(bodyBytes);
            for (Map.Entry<Integer, Object> f : body.entrySet()) {
                Object v = f.getValue();
                if (v instanceof String && !((String) v).isEmpty()) {
                    b.writeString(f.getKey(), (String) v);
                } else if (v instanceof Long && (Long) v != 0L) {
                    b.writeInt64(f.getKey(), (Long) v);
                }
            }
            b.flush();

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream out = CodedOutputStream.newInstance(bytes);
            writeString(out, F_MESSAGE_ID, messageId);
            writeString(out, F_FROM_USER, fromUser);
            writeString(out, F_TO_USER, toUser);
            writeString(out, F_FROM_CONVERSATION, fromConversation);
            writeString(out, F_TO_CONVERSATION, toConversation);
            if (type != 0) {
                out.writeInt32(F_TYPE, type);
            }
            if (bodyField(type) != 0) {
                out.writeByteArray(bodyField(type), bodyBytes.toByteArray());
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static void writeString(CodedOutputStream out, int field, String value) throws IOException {
        if (value != null && !value.isEmpty()) {
            out.writeString(field, value);
        }
    }

    @Override
    public String toString() {
        return "{type=" + type + ", messageId=" + messageId + ", fromUser=" + fromUser + ", toUser=" + toUser
                + ", toConversation=" + toConversation + ", body=" + body + "}";
    }
}
