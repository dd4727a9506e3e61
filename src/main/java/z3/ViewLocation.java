package z3;

/**
 * A view's top-left corner on the screen, in px.
 */
public class ViewLocation {
    public int x;
    public int y;

    public ViewLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
