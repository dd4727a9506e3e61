/*
 * Methods exposed to page JavaScript that forward calls to the IM session manager's typing and
 * progress hooks; OpenDialog and Openkeyboard do nothing. Each method runs on the WebView's
 * JavaScript thread rather than the UI thread.
 */
package app.webview;

import android.webkit.JavascriptInterface;

import im.conversation.ImSessionManager;

public class JsBridge {
    @JavascriptInterface
    public void OpenDialog(final String str) {
    }

    @JavascriptInterface
    public void OpenLorroLorPage(final String str) {
        // Typing stop fires with the fixed tag before the argument is checked, so a null str
        // throws at the equals call that follows.
        ImSessionManager.getInstance().onTypingStop("leavemsg");
        if (str.equals("leavemsg")) {
            return;
        }
        str.equals("apprise");
    }

    @JavascriptInterface
    public void OpenOtherPage(final String str) {
        try {
            ImSessionManager.getInstance().onTypingStart(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void OpenWebUrl(final String str) {
        ImSessionManager.getInstance().onTypingStop(str);
    }

    @JavascriptInterface
    public void Openkeyboard(final String str) {
    }

    @JavascriptInterface
    public void SendMessage(int i, int i2, String str) {
        // The first int becomes the progress value and the second is ignored; this overload passes
        // an empty string as the last argument.
        ImSessionManager.getInstance().onProgressUpdate(str, i, "");
    }

    @JavascriptInterface
    public void SendMessage(int i, int i2, String str, String str2) {
        ImSessionManager.getInstance().onProgressUpdate(str, i, str2);
    }
}
