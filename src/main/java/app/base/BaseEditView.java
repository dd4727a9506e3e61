package app.base;

/**
 * Marker for an MVP view holding an edit box (the chat input); the bound of WeakRefHandler.
 */
public interface BaseEditView {
}
