/*
 * Holds one public mutable boolean flag, false until a caller sets it.
 */
package app.flags;

public class FlagHolder {

    public boolean enabled;
}
