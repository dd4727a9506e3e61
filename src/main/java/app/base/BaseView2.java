package app.base;

/**
 * Marker for the view side of the SDK's small MVP pieces (input guide); the bound of WeakHolder.
 */
public interface BaseView2 {
}
