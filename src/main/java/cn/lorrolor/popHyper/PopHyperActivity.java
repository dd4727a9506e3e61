/*
 * Shows a web page in a pop-up whose panel is two thirds of the screen height; the close icon, the
 * blank spacer or a touch outside finishes it with a slide-to-bottom animation. The intent's
 * "data" extra is either a URL, loaded at once, or a JSON string whose "requestUrl" is pulled out
 * on a pooled thread and posted back through the handler as message 1 so the main thread loads it.
 * Once a page finishes, its title replaces the title text. A configuration change stores the
 * application context in ChatSdk and closes the activity.
 */
package cn.lorrolor.popHyper;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorrolor.security.api.webview.SafeWebView;

import com.lorrolor.xnchatui.R;

import org.json.JSONObject;

import app.chat.ChatSdk;

import app.network.ThreadPoolManager;

import app.webview.ChatWebViewHelper;
import app.webview.JsBridge;

/**
 * 加载html 页面的activity
 */
public class PopHyperActivity extends Activity implements View.OnClickListener {
    public SafeWebView webView;
    public TextView titleView;

    //加载的数据
    public String requestData;

    /**
     * Built without a looper argument during construction on the main thread, so messages sent
     * from the pool thread are handled on the main thread, where the WebView must be used.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 1 is the only one sent; its obj is the URL string found by the background
            // task in initWebView.
            if (msg.what == 1) {
                String requestUrl = (String) msg.obj;
                webView.loadUrl(requestUrl);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(true);
        setContentView(R.layout.xn_pop_hyper_layout);

        Window win = this.getWindow();
        // The window fills the screen so the spacer view around the panel can take the taps that
        // close it.
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        initViews();
        initWebView();
    }

    //关闭时使用底部滑出动画
    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish; 0 means no enter animation for the activity shown underneath.
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    /**
     * 解析浮标内部分链接 requestUrl
     * {"requestUrl":"http://203.0.113.10:9999/webagent/transit/1"}
     */
    public final String parseRequestUrl() {
        try {
            // Overwrites the field with the parsed URL; if the data is not JSON the exception is
            // caught and the field keeps its old value, which then fails the http check in the
            // caller.
            requestData = new JSONObject(requestData).optString("requestUrl");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return requestData;
    }

    public final void initViews() {
        webView = findViewById(R.id.wv_content);
        titleView = (TextView) findViewById(R.id.tv_wv_title);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_pop_hyper);
        ImageView close = (ImageView) findViewById(R.id.iv_wv_close);
        close.setOnClickListener(this);
        //适配

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int currentScreenHeight = displayMetrics.heightPixels;
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).height = currentScreenHeight * 2 / 3;
            layout.setLayoutParams(params);
        }
        LinearLayout ll = findViewById(R.id.ll_space);
        ll.setOnClickListener(this);
    }


    /**
     * 为 webView 添加js通道
     */
    public final void initWebView() {
        requestData = getIntent().getStringExtra("data");
        // With no data the method stops before any setup, so the web view stays blank and the
        // bridge is never added.
        if (TextUtils.isEmpty(requestData)) {
            return;
        }
        //添加js 对象
        new ChatWebViewHelper().configureBridge(webView);
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setAllowContentAccess(false);
        settings.setAllowContentAccess(false);
        settings.setGeolocationEnabled(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // 使用NARROW_COLUMNS可以让HTML标签自适应webView，同时影响文字的大小
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setBackgroundColor(Color.parseColor("#00000000"));
        settings.setDomStorageEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        //添加js 通道
        webView.addJavascriptInterface(new JsBridge(), "lorrolor");
        webView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        settings.setBlockNetworkImage(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                // An empty title keeps whatever text the title view already had.
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
        });

        //判断 requestData 是否是 http链接
        if (requestData.startsWith("http:") || requestData.startsWith("https:")) {
            // A plain URL is loaded directly on the main thread, with no parsing.
            webView.loadUrl(requestData);
        } else {
            ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on a pool thread and writes the shared requestData field.
                    requestData = parseRequestUrl();
                    //判断 requestUrl 是正常的
                    if (requestData.startsWith("http:") || requestData.startsWith("https:")) {
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = requestData;
                        handler.sendMessage(message);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_wv_close) {
            finish();
        } else if (v.getId() == R.id.ll_space) { //点击透明空间 finish
            finish();
        }
    }


    /**
     * 处理屏幕旋转变化
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The context is stored before finishing, so ChatSdk has an application context even
        // though this activity closes instead of rebuilding.
        ChatSdk.appContext = getApplicationContext();
        finish();
    }
}
