/*
 * Shows a centered rich-media message in a WebView, with a loading preview for messages that are
 * new. createWebView replaces any earlier SafeWebView with a fresh one, and the helper then loads
 * it with the message's URL or HTML. For a new message the WebView stays hidden while a preview
 * animates, and each layout change restarts a 1000 ms countdown. When the countdown fires, the
 * preview stops, the WebView slides and fades in, event 1002 is dispatched, and the layout
 * listener and countdown are cleared.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.chat.adapter.ChatMessageHelper;

import cn.lorrolor.newchatwindow.adapter.itemview.LeftPreviewView;
import cn.lorrolor.security.api.webview.SafeWebView;

import com.lorrolor.xnchatui.R;

import ui.phone.EventHub;

import constant.ChatConstants;
import message.ChatMessage;

import app.util.CountdownScheduler;

import app.webview.ChatWebViewHelper;

public class CenterHyperMediaHolder extends BaseHolder implements CountdownScheduler.TimeoutListener,View.OnLayoutChangeListener{

    public LinearLayout webContainer;
    public SafeWebView webView;
    public LeftPreviewView preview;
    public boolean newMessage;
    public LeftPreviewHolder previewHolder;
    public ChatMessage message;
    public CountdownScheduler hyperHelper;
    public View rootView;
    /**
     * Static, so it is shared by every instance; createWebView clears it, and onTimeout plays the
     * entry animation only while it is false.
     */
    public static volatile  boolean animated ;
    public CenterHyperMediaHolder(View itemView, ChatMessageHelper chatMessageHelper) {
        super(itemView, chatMessageHelper);
        rootView = itemView;
    }

    @Override
    public void initViews(View itemView) {
        webContainer = (LinearLayout) itemView.findViewById(R.id.ll_center_webview);
        preview = (LeftPreviewView) itemView.findViewById(R.id.preview);
        // The preview gets its own holder with the same renderer; the countdown scheduler is one
        // per holder.
        previewHolder = new LeftPreviewHolder(preview,msgRenderer);
        hyperHelper = new CountdownScheduler();

    }

    public View getRootView(){
        return rootView;
    }

    /**
     * create and bind the webview data
     * @param message  message
     */
    public WebView createWebView(ChatMessage message){
        animated = false;
        this.message = message;
        // Each call replaces the previous SafeWebView in the container.
        if (webView != null) {
            webView.removeOnLayoutChangeListener(this);
            webContainer.removeView(webView);
            webView.destroy();
        }
        webView = new SafeWebView(context);
        webContainer.addView(webView);
        newMessage = message.isNewMsg;
        // isNewMsg picks the path: animated reveal for new messages, immediate display otherwise.
        if(newMessage){
            // INVISIBLE rather than GONE keeps the WebView taking part in layout, so layout
            // changes keep firing while its content loads.
            webView.setVisibility(View.INVISIBLE);
            webView.addOnLayoutChangeListener(this);//添加布局监听
            previewHolder.startAnimation();
            preview.setVisibility(View.VISIBLE);
        }else{
            webView.setVisibility(View.VISIBLE);
            preview.setVisibility(View.GONE);
        }
        try {
            // Built only to set up and load the WebView; a failure is printed and the WebView is
            // still returned.
            new ChatWebViewHelper(webView, message.hyperurl, message.hyperhtml);
        }catch (Exception e){
            e.printStackTrace();
        }
        return webView;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        //WebView布局监听  每次布局改变则重新开启一次超时检测
        if(right != 1){
            hyperHelper.startTimeout(1000,this);
        }
    }
    /**
     * WebView初始化后，布局完成   1s中没有回调onLayoutChange方法，则认为布局完成
     */
    @Override
    public void onTimeout() {
        try {
            if (previewHolder != null){
                previewHolder.stopAnimation();
            }
            //初始化动画
            if (!animated) {
                playEntryAnimation();
            }
            //发送广播
            if (newMessage){
                // The event is dispatched only for new messages, matching the preview path chosen
                // in createWebView.
                EventHub.getInstance(ChatConstants.MESSAGE_HUB).dispatch(1002,true);
            }
            //移除WebView的监听者。
            webView.removeOnLayoutChangeListener(this);
            //hyperhelper重置
            hyperHelper.reset();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 初始化动画
     */
    public final void playEntryAnimation() {
        // The WebView rises from a quarter of its height below its place while fading through 0.2
        // and 0.4 to fully opaque over 400 ms: a height of 800 starts it 200 px lower.
        PropertyValuesHolder translationInHolder = PropertyValuesHolder.ofFloat("translationY", webView.getHeight()/4, 0f);
        PropertyValuesHolder animInHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 0.2f, 0.4f, 1F);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(webView, translationInHolder,animInHolder );
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The WebView was left INVISIBLE, so it is shown as the animation begins, starting
                // from alpha 0.
                getWebView(CenterHyperMediaHolder.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(400).start();
    }

    /**
     * Static accessor used by the animator listener to reach this holder's current WebView.
     */
    public static SafeWebView getWebView(CenterHyperMediaHolder centerHyperMediaHolder) {
        return centerHyperMediaHolder.webView;
    }

}
