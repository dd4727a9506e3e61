/*
 * Renders a visitor's hyper-media message in a WebView and reports when its layout settles.
 * bindHyperMedia swaps any previous WebView for a fresh one in webContainer, loads the message's
 * HTML through ChatWebViewHelper and registers this holder as a layout listener. Layout changes on
 * the container start a countdown on the shared scheduler. So do size changes of a matching
 * LeftHyperMediaView, reported through onNext. When the countdown ends, onTimeout dispatches event
 * 1002 for the message and stops listening to layout changes. The message, previewWidth and
 * previewHeight fields are the state these callbacks share.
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

import constant.ChatConstants;
import message.ChatMessage;

import ui.phone.EventHub;

import cn.lorrolor.newchatwindow.adapter.LorrolorUIRoundedImageView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftHyperMediaView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightPreviewView;
import cn.lorrolor.security.api.webview.SafeWebView;

import com.lorrolor.xnchatui.R;

/**
 * Holder for right-side (visitor) hyper media (WebView) messages.
 */
public class RightHyperMediaHolder extends BaseHolder
        implements EventHub.NextListener, CountdownScheduler.TimeoutListener,
        View.OnLayoutChangeListener {
    public View rootView;
    public TextView sendTimeCenter;
    public TextView sendTimeAside;

    public LorrolorUIRoundedImageView avatar;
    public RelativeLayout unameLayout;
    public TextView userName;
    public LinearLayout webContainer;
    public RightPreviewView previewView;

    /**
     * Last size seen in onNext. Both start at 0, so the first report with a non-zero size counts
     * as a change.
     */
    public int previewWidth;
    public int previewHeight;
    public SafeWebView webView;
    public ChatMessage message;
    /**
     * One scheduler, created in initViews, serves both onLayoutChange and onNext.
     */
    public CountdownScheduler scheduler;

    public RightHyperMediaHolder(View itemView, ChatMessageHelper msgRenderer) {
        super(itemView, msgRenderer);
        rootView = itemView;
    }

    /**
     * Runs when a countdown started by onLayoutChange or onNext ends. It resets the scheduler,
     * detaches this listener from webContainer and dispatches event 1002 with this message's msgID.
     */
    @Override
    public void onTimeout() {
        scheduler.reset();
        webContainer.removeOnLayoutChangeListener(this);
        EventHub.getInstance(ChatConstants.MESSAGE_HUB).dispatch(1002,
                message.msgID);
    }

    @Override
    public void initViews(View v) {
        sendTimeCenter = v.findViewById(R.id.tv_sendtime_center);
        sendTimeAside = v.findViewById(R.id.tv_sendtime_aside);
        avatar = v.findViewById(R.id.div_userhead);
        unameLayout = v.findViewById(R.id.rl_text_uname);
        userName = v.findViewById(R.id.tv_username);
        previewView = v.findViewById(R.id.rpv_preview);
        webContainer = v.findViewById(R.id.ll_webview);
        scheduler = new CountdownScheduler();
        bindIcon(avatar, 1);
    }

    public View getRootView() {
        return rootView;
    }

    public WebView bindHyperMedia(ChatMessage data, int position) {
        message = data;
        bindSendTime(sendTimeCenter, sendTimeAside, message, position);
        bindUserName(unameLayout, userName, message);
        // The old WebView is detached and destroyed before the new one is created, so the
        // container does not keep a WebView from the previous bind.
        if (webView != null) {
            webContainer.removeView(webView);
            webView.destroy();
        }
        webView = new SafeWebView(context);
        webContainer.addView(webView);
        // Added again on every bind; onTimeout removes it once a countdown completes.
        webContainer.addOnLayoutChangeListener(this);
        webContainer.setVisibility(View.VISIBLE);

        previewView.setVisibility(View.GONE);

        // With empty hyperhtml the new WebView is left unloaded; the helper object is not stored.
        if (!TextUtils.isEmpty(message.hyperhtml)) {
            new ChatWebViewHelper(webView, message.hyperurl, message.hyperhtml);
        }
        return webView;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Any layout pass whose new right edge is not 1 starts a 1000 ms countdown toward
        // onTimeout.
        if (right != 1) {
            scheduler.startTimeout(1000, this);
        }
    }

    @Override
    public void onNext(int msgType, Object... args) {
        // Only event 1005 whose first argument equals this holder's msgID is handled, and args[1]
        // must then be a LeftHyperMediaView or the cast throws.
        if (msgType == 1005
                && args[0].equals(message.msgID)) {
            LeftHyperMediaView leftHyperMediaView = (LeftHyperMediaView) args[1];
            int width = leftHyperMediaView.getWidth();
            int height = leftHyperMediaView.getHeight();
            // A 500 ms countdown starts only when the size differs from the last one. For example,
            // 0x0 followed by 300x200 triggers it, and a repeated 300x200 does not.
            if (width != previewWidth || height != previewHeight) {
                previewWidth = width;
                previewHeight = height;
                scheduler.startTimeout(500, this);
            }
        }
    }
}
