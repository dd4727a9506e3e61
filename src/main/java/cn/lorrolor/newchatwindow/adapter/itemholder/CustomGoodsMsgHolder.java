/*
 * Renders a goods card row, but only for a message whose msgID is "goodsinfo". bindGoodsMessage
 * either hosts a view supplied by ChatManager's sessionHolder or builds the card from the JSON in
 * msgContent. The card path fills name, price and image, then wires clicks either through
 * ChatManager's queueListener or through msgRenderer and ChatManager directly. The returned view
 * is read from the itemView field, which the custom-view branch replaces, so callers must use the
 * return value or getItemView after binding rather than the view given to the constructor.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import message.ChatMessage;
import app.chat.adapter.ChatMessageHelper;
import image.ImageLoader;
import chat.ui.ChatManager;
import app.chat.ChatSdk;

import com.lorrolor.xnchatui.R;

import org.json.JSONObject;

public class CustomGoodsMsgHolder extends BaseHolder {

    public RelativeLayout goodsLayout;
    public ImageView goodsImage;
    public TextView goodsNameText;
    public TextView goodsPriceText;
    public TextView goodsSendInfoText;
    public RelativeLayout customViewLayout;
    /**
     * Starts as the row view from the constructor; bindGoodsMessage may swap it for
     * customViewLayout, and from then on getItemView and the return value both give that layout.
     */
    public View itemView;

    public CustomGoodsMsgHolder(View itemView, ChatMessageHelper msgRenderer) {
        super(itemView, msgRenderer);
        this.itemView = itemView;
    }

    @Override
    public void initViews(View itemView) {
        goodsLayout = (RelativeLayout) itemView.findViewById(R.id.showgoodslayout);
        goodsImage = (ImageView) itemView.findViewById(R.id.iv_goods);
        goodsNameText = (TextView) itemView.findViewById(R.id.tv_goodsname);
        goodsPriceText = (TextView) itemView.findViewById(R.id.tv_goodsprice);
        goodsSendInfoText = (TextView) itemView.findViewById(R.id.tv_goodsInfo_send);
        customViewLayout = (RelativeLayout) itemView.findViewById(R.id.custom_view);
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * Messages with any other msgID fall straight through. Every exception inside is caught and
     * logged, so the method always returns the current itemView.
     */
    public View bindGoodsMessage(int position, final ChatMessage message) {
        try {
            if("goodsinfo".equals(message.msgID)) {
                View customView = ChatManager.getInstance().sessionHolder==null ? null :ChatManager.getInstance().sessionHolder.getView();
                if (customView != null) {
                    // A view can have only one parent, so it is detached before being added here;
                    // removeAllViews clears every child of that parent, not only this view.
                    ViewGroup p = (ViewGroup) customView.getParent();
                    if (p != null) {
                        p.removeAllViews();
                    }
                    customViewLayout.addView(customView);
                    customViewLayout.setVisibility(View.VISIBLE);
                    // From here on this holder reports customViewLayout as its item view,
                    // including on later binds.
                    this.itemView = customViewLayout;
                }else{
                    goodsLayout.setVisibility(View.VISIBLE);
                    try {
                        if (!TextUtils.isEmpty(message.msgContent)) {
                            JSONObject object = new JSONObject(message.msgContent);
                            // A missing "id" yields "unknow", which is then what the send-info
                            // click sends.
                            final String goodsID = object.optString("id", "unknow");
                            // getJSONObject throws when "params" is absent or not an object; the
                            // outer catch then hides goodsLayout.
                            JSONObject parmentsObject = object.getJSONObject("params");
                            String goodsPrice = parmentsObject.optString("mp");
                            // optString returns an empty string for a missing key, so trim never
                            // sees null. "mp" wins unless it is blank, e.g. mp " " and sp "9.9"
                            // shows "9.9".
                            if (TextUtils.isEmpty(goodsPrice.trim()))
                                goodsPrice = parmentsObject.optString("sp");
                            String goodsName = parmentsObject.optString("pn");
                            String imagePath = parmentsObject.optString("iu");
                            String url = null;
                            try {
                                url = parmentsObject.optString("url");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!TextUtils.isEmpty(goodsPrice)) {
                                goodsPriceText.setText(goodsPrice);
                                goodsPriceText.setVisibility(View.VISIBLE);
                            } else {
                                goodsPriceText.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(goodsName)) {
                                goodsNameText.setText(goodsName);
                                goodsNameText.setVisibility(View.VISIBLE);
                            } else {
                                goodsNameText.setVisibility(View.GONE);
                            }
                            /**
                             * 会话配置了商品详情页地址时优先使用
                             */
                            if (!TextUtils.isEmpty(ChatSdk.getSession().goodsDetailUrl)) {
                                url = ChatSdk.getSession().goodsDetailUrl;
                            }

                            // Copied into a final local so the click listener below can capture
                            // it.
                            final String finalUrl = url;
                            // Without an image path the whole card is hidden, even though name and
                            // price were already filled in.
                            if (!TextUtils.isEmpty(imagePath)) {
                                ImageLoader.getInstance(context).loadImage(4, null, imagePath,
                                        goodsImage, null, R.drawable.nt_chat_item_linkcard_pic_default, R.drawable.nt_chat_item_linkcard_pic_default, null);
                                // When a queueListener is registered it receives the card and its
                                // data, and the two click listeners below are not set here.
                                if (ChatManager.getInstance().queueListener != null)
                                    ChatManager.getInstance().queueListener.show(goodsLayout, finalUrl, goodsName, goodsPrice, imagePath);
                                else {
                                    goodsLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Opens the URL chosen above, so a non-empty session
                                            // goodsDetailUrl takes precedence over the message's
                                            // "url".
                                            msgRenderer.openLink(v.getContext(), finalUrl);
                                        }
                                    });
                                    goodsSendInfoText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Sends the goods id as a plain text message.
                                            ChatManager.getInstance().sendTextMessage(goodsID);
                                        }
                                    });
                                }
                            } else {
                                goodsLayout.setVisibility(View.GONE);
                            }
                            // Runs whether or not the card stayed visible, as long as msgContent
                            // parsed.
                            if (ChatManager.getInstance().evaluateCallback != null) {
                                ChatManager.getInstance().evaluateCallback.show(goodsLayout, goodsName, goodsPrice, imagePath);
                            }
                        } else {
                            goodsLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // The hide is guarded on its own so a failure while hiding cannot escape
                        // this method.
                        try {
                            goodsLayout.setVisibility(View.GONE);
                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemView;
    }

}
