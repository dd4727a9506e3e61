/*
 * Hosts a received hyper-media message in a freshly created SafeWebView and signals when its
 * layout has settled. bindWebView swaps in a new web view, loads the message HTML through
 * ChatWebViewHelper and listens for layout changes on the container. Each qualifying layout
 * change, and each size-changing event 1005 for this message, starts a countdown on mediaHandler.
 * When the countdown fires, onTimeout resets it, stops listening for layout changes and dispatches
 * event 1002 with the message id on the MESSAGE_HUB hub.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.adapter.ChatMessageHelper;
import app.util.CountdownScheduler;
import app.webview.ChatWebViewHelper;
import cn.lorrolor.newchatwindow.adapter.LorrolorUIRoundedImageView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftHyperMediaView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftPreviewView;
import cn.lorrolor.security.api.webview.SafeWebView;
import ui.phone.EventHub;

import com.lorrolor.xnchatui.R;

import constant.ChatConstants;
import message.ChatMessage;

public class LeftHyperMediaHolder extends BaseHolder implements EventHub.NextListener, CountdownScheduler.TimeoutListener, View.OnLayoutChangeListener {

    public TextView usernameText;
    public RelativeLayout usernameLayout;
    public LeftPreviewView previewView;
    public LinearLayout webViewContainer;
    public TextView sendTimeText;
    public TextView sendTimeAsideText;
    public LorrolorUIRoundedImageView userHeadView;

    public SafeWebView hyperWebView;
    public ChatMessage message;
    public View itemView;
    /**
     * Last size seen in onNext. Both start at 0, so the first 1005 event reporting any non-zero
     * dimension starts a countdown.
     */
    public int mediaWidth;
    public int mediaHeight;
    /**
     * Shared by onLayoutChange and onNext; both start timeouts on it with this holder as the
     * listener.
     */
    public CountdownScheduler mediaHandler;


    @Override
    public void onTimeout() {
        mediaHandler.reset();
        // After this, later layout changes are ignored until bindWebView registers the listener
        // again.
        webViewContainer.removeOnLayoutChangeListener(this);
        EventHub.getInstance(ChatConstants.MESSAGE_HUB).dispatch(1002, message.msgID);
    }

    public LeftHyperMediaHolder(View itemView, ChatMessageHelper msgRenderer) {
        super(itemView, msgRenderer);
        this.itemView = itemView;
    }

    @Override
    public void initViews(View itemView) {
        usernameLayout = (RelativeLayout) itemView.findViewById(R.id.rl_text_uname);
        usernameText = (TextView) itemView.findViewById(R.id.tv_username);
        previewView = (LeftPreviewView) itemView.findViewById(R.id.lpv_preview);
        new LeftPreviewHolder(previewView,msgRenderer);
        webViewContainer = (LinearLayout) itemView.findViewById(R.id.ll_webview);
        sendTimeText = (TextView) itemView.findViewById(R.id.tv_sendtime);
        sendTimeAsideText = (TextView) itemView.findViewById(R.id.tv_sendtime_aside);
        userHeadView = (LorrolorUIRoundedImageView) itemView.findViewById(R.id.div_userhead);
        bindIcon(userHeadView, 0);
        mediaHandler = new CountdownScheduler();
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * Every call replaces the previous SafeWebView in webViewContainer with a new one and
     * registers the layout listener on it. The preview is hidden and the container shown.
     */
    public WebView bindWebView(ChatMessage message, int position) {
        this.message = message;
        bindSendTime(sendTimeText, sendTimeAsideText, message, position);
        bindUserName(usernameLayout, usernameText, message);
        // The old web view is taken out of the container and destroyed before its replacement is
        // created.
        if (hyperWebView != null) {
            webViewContainer.removeView(hyperWebView);
            hyperWebView.destroy();
        }
        hyperWebView = new SafeWebView(context);
        webViewContainer.addView(hyperWebView);
        webViewContainer.addOnLayoutChangeListener(this);
        webViewContainer.setVisibility(View.VISIBLE);
        previewView.setVisibility(View.GONE);
        // With empty hyperhtml the new web view stays blank.
        if (!TextUtils.isEmpty(message.hyperhtml)) {
            new ChatWebViewHelper(hyperWebView, message.hyperurl, message.hyperhtml);
        }
        return hyperWebView;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A layout whose right edge is 1 does not start the countdown; every other layout change
        // calls startTimeout with 1000 ms.
        if (right != 1) {
            mediaHandler.startTimeout(1000, this);
        }
    }

    @Override
    public void onNext(int what, Object... args) {
        // Only event 1005 for this holder's current message counts; args[1] must be the
        // LeftHyperMediaView whose size is checked.
        if(what == 1005 && args[0].equals(message.msgID)){
            LeftHyperMediaView hyperMediaView = (LeftHyperMediaView) args[1];
            int curWidth = hyperMediaView.getWidth();
            int curHeight = hyperMediaView.getHeight();
            // An unchanged size, e.g. 320x180 reported twice, returns without a new countdown. A
            // change to 320x240 stores the new size and starts a 500 ms timeout.
            if(curWidth == mediaWidth && curHeight == mediaHeight){
                return;
            }
            mediaWidth = curWidth;
            mediaHeight = curHeight;
            mediaHandler.startTimeout(500, this);
        }
    }
}
