package chatmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * The payload an EventHub hands to its listeners: the event code, its arguments and, in debug
 * mode, where it was dispatched from. A hub reuses one payload, so setting the code starts a new
 * event and drops the previous arguments.
 */
public class EventData {
    private int code;
    private final List<Object> args = new ArrayList<>();
    /**
     * Caller file and line of the dispatch, or null.
     */
    private Object extra;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
        args.clear();
        extra = null;
    }

    public void setCallerInfo(String callerInfo) {
        this.extra = callerInfo;
    }

    public Object getExtra() {
        return extra;
    }

    public void addArg(Object arg) {
        args.add(arg);
    }

    public List<Object> getArgs() {
        return args;
    }
}
