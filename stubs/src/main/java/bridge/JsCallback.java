// Stand-in for an outside library that no registry serves: the JS bridge WebView library
// (bridge.JsCallback). Written from this project's callers only.
package bridge;

/** Sends a native handler's answer back to the page call that started it. */
public interface JsCallback {
    void onCallBack(String data);
}
