package trail;

public class TrailEvent {
}
