package conversation;

public class ConversationRecord {
}
