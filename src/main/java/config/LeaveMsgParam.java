package config;

/**
 * 留言字段：one field of the leave-message form.
 */
public class LeaveMsgParam {
    /**
     * The field's label.
     */
    public String name;
    /**
     * 1 when the field must be filled.
     */
    public int required;
    /**
     * 1 when the field is shown.
     */
    public int visible;
    /**
     * Hint shown when a required field is left empty.
     */
    public String emptyHint;
    /**
     * Tip shown when the input has the wrong format.
     */
    public String errorTip;
}
