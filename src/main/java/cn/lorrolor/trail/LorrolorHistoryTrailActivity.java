/*
 * Shows a visitor's trail history list in a SafeWebView. onCreate wires up the views first. It
 * then builds the list URL from the helper's server URL, the site id and the current chat
 * session's peer, and loads it.
 */
package cn.lorrolor.trail;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.chat.ChatSdk;
import app.chat.ChatSession;

import cn.lorrolor.base.NBaseActivity;
import cn.lorrolor.security.api.webview.SafeWebView;

import com.lorrolor.xnchatui.R;

import webview.WebViewHelper;

public class LorrolorHistoryTrailActivity extends NBaseActivity implements View.OnClickListener {
    public SafeWebView webView;
    public LinearLayout emptyLayout;
    public RelativeLayout finishLayout;

    @Override
    public int getLayoutId() {
        return R.layout.nt_activity_showtrail_histroy;
    }

    /**
     * Loads nothing when the server URL is empty or there is no chat session. The full address is
     * the server URL followed by the path the helper builds. Loading goes through SafeWebView,
     * which sets file access for the URL first.
     */
    public final void loadTrailUrl() {
        String serverUrl = WebViewHelper.getInstance().getServerUrl();
        ChatSession chatSession = ChatSdk.getSession();
        if (!TextUtils.isEmpty(serverUrl) && chatSession != null) {
            String url = WebViewHelper.getInstance().buildTrackListUrl(ChatSdk.siteId, chatSession.toUser);
            Log.i("当前轨迹", serverUrl + url);
            webView.loadUrl(serverUrl + url);
        }
    }

    public final void initViews(){
        finishLayout = (RelativeLayout) findView(R.id.rl_trail_finish_his);
        finishLayout.setOnClickListener(this);
        webView = (SafeWebView) findView(R.id.swv_trail_content_his);
        WebViewHelper.getInstance().setupWebView(webView);
        emptyLayout = (LinearLayout) findView(R.id.ll_trail_nodata_his);
    }

    /**
     * Back steps through the web page history first and leaves the activity only when there is no
     * history left.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.rl_trail_finish_his == v.getId()) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must come first because it assigns webView, which loadTrailUrl uses.
        initViews();
        loadTrailUrl();
    }
}
