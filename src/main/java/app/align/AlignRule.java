/*
 * Abstract alignment rule: the edge or center to align to, plus an integer offset.
 */
package app.align;

public abstract class AlignRule {
    public abstract AlignPosition getSide();
    public abstract int getOffset();// 偏移

}
