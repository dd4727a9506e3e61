/*
 * Row holder for messages that may hold a single link to a product. bindMessage flattens the
 * message text, finds its URLs, and when there is exactly one it shows the link in blue and then
 * swaps in a product card, drawn from the shared cache or fetched by a background POST whose
 * result is applied on the UI thread. Any other URL count shows plain text in the default colors.
 * Tapping the card or the text opens the current link in XNExplorerActivity, except for video
 * links at log level 1.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.adapter.ChatMessageHelper;

import app.chat.ChatSdk;

import cn.lorrolor.newchatwindow.adapter.LorrolorUIRoundedImageView;
import cn.lorrolor.utils.common.XNExplorerActivity;

import com.lorrolor.xnchatui.R;

import app.emoji.EmojiManager;

import im.conversation.ImSessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.Logger;

import message.ChatMessage;

import app.network.HttpClient;
import app.network.ThreadPoolManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardMsgHolder extends BaseHolder {

    /**
     * Shared by every holder and keyed by product link; holds the productInfo object as JSON text.
     * It is written from pool threads and read on the UI thread, hence the synchronized wrapper.
     */
    public static final Map<String, String> productCache = Collections.synchronizedMap(new HashMap<String, String>());
    public LorrolorUIRoundedImageView userHead;//用户头像
    public RelativeLayout userNameLayout;
    public TextView userName;
    public TextView sendTime;
    public TextView sendTimeAside;
    public TextView contentText;

    public RelativeLayout cardLayout;  //卡片
    public ImageView cardImage;
    public TextView desc;
    public TextView price;

    /**
     * Link of the currently bound message, or null when it did not hold exactly one URL. The click
     * listeners and the async callback both check it, so a recycled row ignores stale links and
     * results.
     */
    public String productUrl;
    public View rootView;
    /**
     * Captured in initViews before any color change, so a recycled row that showed a blue link can
     * return to the original colors.
     */
    private ColorStateList defaultTextColors;

    public String pattern = "(((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\.)).*?(?=(&nbsp;|\\s|\u3000|<br />|$|[<>]|[\u4e00-\u9fa5]))";

    public CardMsgHolder(View itemView, ChatMessageHelper chatMsgAdapter) {
        super(itemView, chatMsgAdapter);
        this.rootView = itemView;
    }

    @Override
    public void initViews(View itemView) {
        userHead = (LorrolorUIRoundedImageView) itemView.findViewById(R.id.div_userhead);
        sendTime = (TextView) itemView.findViewById(R.id.tv_sendtime);
        sendTimeAside = (TextView) itemView.findViewById(R.id.tv_sendtime_aside);
        userNameLayout = (RelativeLayout) itemView.findViewById(R.id.rl_text_uname);
        userName = (TextView) itemView.findViewById(R.id.tv_username);
        contentText = (TextView) itemView.findViewById(R.id.tv_cargmsg_fore);
        defaultTextColors = contentText.getTextColors();

        cardLayout = (RelativeLayout) itemView.findViewById(R.id.rl_card);
        cardImage = (ImageView) itemView.findViewById(R.id.iv_card);
        desc = (TextView) itemView.findViewById(R.id.tv_des);
        price = (TextView) itemView.findViewById(R.id.tv_price);

        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 if (!TextUtils.isEmpty(productUrl)) {
                     // Links containing "/video/?siteid=" do nothing at log level 1.
                     if (ChatSdk.logLevel == 1 &&
                             productUrl.contains("/video/?siteid=")) {
                         return;
                     }
                     Intent intent;
                     intent = new Intent(context, XNExplorerActivity.class);
                     intent.putExtra("urlintextmsg", productUrl);
                     context.startActivity(intent);
                 }
            }
        });
        contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(productUrl)) {
                    if (ChatSdk.logLevel == 1 &&
                            productUrl.contains("/video/?siteid=")) {
                        return;
                    }
                    Intent intent;
                    intent = new Intent(context, XNExplorerActivity.class);
                    intent.putExtra("urlintextmsg", productUrl);
                    context.startActivity(intent);
                }
            }
        });
    }

    public final List<String> extractUrls(String text) {
        List<String> urls = new ArrayList<>();
        Pattern pattern = Pattern.compile(this.pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            urls.add(matcher.group());
        }
        return urls;
    }

    public View getRootView(){
        return rootView;
    }

    /**
     * bind a card msg
     *
     * @param productInfo card info
     */
    public final void bindCard(JSONObject productInfo) {
        // optString returns an empty string for a missing key, so absent fields show as empty
        // text, not as an error.
        String imgUrl = productInfo.optString("imageurl");
        String priceStr = productInfo.optString("price");
        String descStr = productInfo.optString("title");
        // The card takes over and the link text stays in the layout as INVISIBLE.
        cardLayout.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.INVISIBLE);
        msgRenderer.showAvatar(2,imgUrl,imgUrl,cardImage,R.drawable.nt_pic_download_default);
        desc.setText(descStr);
        price.setText(priceStr);
    }

    public interface ProductCallback {
        void onResult(JSONObject productInfo);
    }

    /**
     * Fetches the product info for a product link in the background
     * @param realLink product link
     * @param callback receives the product info
     */
    public final void fetchProductInfo(String realLink,ProductCallback callback) {
        // Runs on the cached pool; every failure is only printed and the callback is not invoked,
        // so the row keeps showing the blue link.
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String interFace = "/enterprises/jdproduct/";
                    interFace += ChatSdk.siteId;

                    Map<String, String> mSdkParams = null;
                    mSdkParams = ImSessionManager.getInstance().getSdkParams("卡片");
                    // Without SDK parameters there is no server base, so no request is sent.
                    if (mSdkParams != null) {
                        // The request URL is the setting_server base plus the fixed path and the
                        // current site id.
                        String url = mSdkParams.get("setting_server") + interFace;
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("action", "json");
                        params.put("token", ImSessionManager.getInstance().getCachedToken());

                        JSONObject tmpJson = new JSONObject();
                        tmpJson.put("param", realLink);
                        tmpJson.put("paramType", 1);//数据类型，1：商品URL
                        params.put("param", tmpJson.toString());
                        Map<String, String> resultMaps = HttpClient.getInstance().post(url, params);
                        String result = resultMaps.get("10");
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject js = new JSONObject(result);
                                int code = js.optInt("code");
                                // Only a response with code 200 and a data.productInfo object is
                                // used.
                                if (200 == code) {
                                    JSONObject jsondata = js.optJSONObject("data");
                                    if (jsondata != null) {
                                        JSONObject productInfo = jsondata.optJSONObject("productInfo");
                                        // If data has no productInfo, the callback is not invoked
                                        // and nothing is cached, so the next bind fetches again.
                                        if (productInfo != null) {
                                            // Invoked on the pool thread and before caching, so
                                            // the callback must switch to the UI thread itself, as
                                            // bindMessage does.
                                            callback.onResult(productInfo);
                                            productCache.put(realLink,productInfo.toString());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void bindMessage(ChatMessage temp, int position, int type) {
        try {
            bindSendTime(sendTime, sendTimeAside, temp, position);
            bindUserName(userNameLayout, userName, temp);
            Logger.d("连接地址: " + temp.msgContent + "  type: " + type);
            bindIcon(userHead, type);
            String str = "";
            String fContent = temp.msgContent;
            if (!TextUtils.isEmpty(fContent)) {
                try {
                    JSONArray tmpJson = new JSONArray(fContent);
                    for (int i = 0; i < tmpJson.length(); i++) {
                        JSONObject jsobj = tmpJson.optJSONObject(i);
                        str += jsobj.optString("text");
                    }
                    fContent = str;

                } catch (Exception e) {
                }
            } else {
                // Null or empty content becomes "", which yields no URLs and a plain, empty row.
                fContent = str;
            }
            //超链形式卡片
            fContent = fContent.replace("&amp;", "&");
            // "&amp;" is unescaped first so the extracted URL matches the link the server and
            // cache key expect.
            List<String> urls = extractUrls(fContent);
            SpannableStringBuilder msgContent = EmojiManager.getInstance().toSpannable(context, fContent);
            // Exactly one URL makes a product link; zero or several fall through to plain text.
            if(urls.size()==1){
                String url = urls.get(0);
                productUrl = url;
                cardLayout.setVisibility(View.INVISIBLE);
                contentText.setVisibility(View.VISIBLE);
                // The link is shown as blue text until the card arrives.
                contentText.setTextColor(Color.parseColor("#0000FF"));
                contentText.setText(msgContent);
                String result = productCache.get(url);
                // A cache miss starts a fetch; a hit binds the card at once on this thread.
                if(TextUtils.isEmpty(result)){
                    fetchProductInfo(url, new ProductCallback() {
                        @Override
                        public void onResult(JSONObject productInfo) {
                            // Update the UI at the main thread
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The holder may have been rebound to another message by now;
                                    // the card is applied only if it still shows this link, and a
                                    // null productUrl never matches.
                                    if (url.equals(productUrl)) {
                                        bindCard(productInfo);
                                    }
                                }
                            });
                        }
                    });
                }else{
                    // The cached JSON text is parsed back into an object for bindCard.
                    JSONObject tmpJson = new JSONObject(result);
                    bindCard(tmpJson);
                }

            }else{
                // Cleared so that taps do nothing and any pending fetch result is discarded.
                productUrl = null;
                cardLayout.setVisibility(View.INVISIBLE);
                contentText.setVisibility(View.VISIBLE);
                contentText.setTextColor(defaultTextColors);
                contentText.setText(msgContent);
            }
        } catch (Exception e) {
            // Any failure is only printed, which can leave the row partly bound.
            e.printStackTrace();
        }
    }

}
