// Stand-in for an outside library that no registry serves: the JS bridge WebView library
// (bridge.JsBridgeHandler). Written from this project's callers only.
package bridge;

/** A native handler the page's JavaScript calls by name; it answers through the callback. */
public interface JsBridgeHandler {
    void handleJsCall(String data, JsCallback callback);
}
