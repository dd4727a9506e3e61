package chatmodel;

public class EventData {
}
