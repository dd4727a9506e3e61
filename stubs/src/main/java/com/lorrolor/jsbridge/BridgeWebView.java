// Stand-in for an outside library that no registry serves: the JS bridge WebView library
// (com.lorrolor.jsbridge.BridgeWebView). Written from this project's callers only.
package com.lorrolor.jsbridge;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import bridge.JsBridgeHandler;
import bridge.JsCallback;

/**
 * A WebView whose page can call native handlers registered by name.
 * <p>
 * Page side: {@code WebViewJsBridge.callHandler(name, data, function (answer) {...})}, defined by
 * {@link #BRIDGE_SCRIPT} (the bridge's WebViewClient runs it when a page finishes loading), or
 * directly {@code JsBridgeNative.send(name, data, callbackId)}. Handlers run on the UI thread; an
 * answer is passed to the page's callback once.
 */
public class BridgeWebView extends WebView {
    /** Name of the native object the page sees. */
    public static final String NATIVE_INTERFACE = "JsBridgeNative";

    /** Defines window.WebViewJsBridge in the page, if it is not there yet. */
    public static final String BRIDGE_SCRIPT = "(function(){"
            + "if(window.WebViewJsBridge){return;}"
            + "var callbacks={},seq=0;"
            + "window.WebViewJsBridge={"
            + "callHandler:function(name,data,callback){"
            + "var id='';"
            + "if(typeof callback==='function'){id='cb_'+(++seq)+'_'+new Date().getTime();callbacks[id]=callback;}"
            + "if(data===undefined||data===null){data='';}else if(typeof data!=='string'){data=JSON.stringify(data);}"
            + "window." + NATIVE_INTERFACE + ".send(name,data,id);"
            + "},"
            + "_respond:function(id,data){var cb=callbacks[id];if(cb){delete callbacks[id];cb(data);}}"
            + "};"
            + "})();";

    private final Map<String, JsBridgeHandler> handlers = new HashMap<>();

    public BridgeWebView(Context context) {
        super(context);
        addJavascriptInterface(new NativeBridge(), NATIVE_INTERFACE);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new NativeBridge(), NATIVE_INTERFACE);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addJavascriptInterface(new NativeBridge(), NATIVE_INTERFACE);
    }

    /**
     * Registers the handler the page reaches under {@code name}; a null handler removes it.
     */
    public void j(String name, JsBridgeHandler handler) {
        synchronized (handlers) {
            if (handler == null) {
                handlers.remove(name);
            } else {
                handlers.put(name, handler);
            }
        }
    }

    private void dispatch(String name, String data, final String callbackId) {
        JsBridgeHandler handler;
        synchronized (handlers) {
            handler = handlers.get(name);
        }
        if (handler == null) {
            return;
        }
        handler.handleJsCall(data, new JsCallback() {
            @Override
            public void onCallBack(String answer) {
                respond(callbackId, answer);
            }
        });
    }

    private void respond(String callbackId, String data) {
        if (callbackId == null || callbackId.length() == 0) {
            return;
        }
        final String script = "(function(){var b=window.WebViewJsBridge;if(b&&b._respond){b._respond("
                + quote(callbackId) + "," + quote(data) + ");}})();";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, null);
                }
            });
        }
    }

    private static String quote(String s) {
        if (s == null) {
            return "null";
        }
        // JSON quoting gives a JavaScript string literal, except for the two line separators.
        return JSONObject.quote(s).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * The object the page calls; it runs on a WebView thread, so calls are moved to the UI thread.
     * Public so that the WebView may call it by reflection.
     */
    public final class NativeBridge {
        @JavascriptInterface
        public void send(final String name, final String data, final String callbackId) {
            post(new Runnable() {
                @Override
                public void run() {
                    dispatch(name, data, callbackId);
                }
            });
        }
    }
}
