/*
 * Binds one rich-template chat message into its row view, choosing the content by the message's
 * xn_cmtid: 11 for an HTML title plus image, 22 for a text or ad image over a list of options, 33
 * for a product list, 44 for a message with a link button and 55 for an order-tracking timeline.
 * bindData first calls bindIcon and bindSendTime, then parses template_data into the matching
 * model and looks up that template's views through itemView. Three inner BaseAdapter subclasses
 * feed the option, product and tracking ListViews, and each list is sized to its row count through
 * dpToPx. Taps either send callback JSON through ChatManager or start an activity with the
 * template data or a URL.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chat.ui.ChatManager;

import app.chat.adapter.ChatMessageHelper;

import app.json.model.ButtonData;
import app.json.model.OrderTrackData;
import app.json.model.PopupData;
import app.json.model.ProductListData;
import app.json.model.TemplateResponse;

import cn.lorrolor.newchatwindow.adapter.LorrolorUIRoundedImageView;
import cn.lorrolor.newchatwindow.pop.PopOriginalHyper4FlowActivity;
import cn.lorrolor.utils.common.XNExplorerActivity;

import com.lorrolor.xnchatui.R;

import message.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 富文本item代码类
 */

public class OriginalHypeHolder extends BaseHolder {

    public TextView sendTimeView;
    public TextView sendTimeAsideView;
    public LorrolorUIRoundedImageView userHeadView;

    /**
     * Holds the tracking nodes shown for template 55, at most five; bindTemplate55 clears and
     * refills it on every bind and hands this same list object to Template55Adapter, so the
     * adapter's rows follow whatever this list holds.
     */
    public List<OrderTrackData.TrackFlowNode> items = new ArrayList<>();

    /**
     * The row view given to the constructor; every bindTemplate method finds its template-specific
     * views through it instead of through fields set in initViews.
     */
    public View itemView;


    public OriginalHypeHolder(View convertView, ChatMessageHelper chatMessageHelper) {
        super(convertView, chatMessageHelper);
        itemView = convertView;
    }


    /**
     * 根据 dp的值和上下文 获取 px的值
     *
     * @param context 上下文，用于获取屏幕密度
     * @param dp      dp的值
     * @return px的值
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 1 dp
        // at density 2.625 gives 3.125, which casts to 3 rather than 2.
        return (int) (dp * scale + 0.5f);
    }


    @Override
    public void initViews(View convertView) {
        super.initViews(convertView);


        // Only the time, aside-time and avatar views are cached here; the template views have
        // different ids per template and are looked up inside each bindTemplate method.
        sendTimeView = convertView.findViewById(R.id.tv_sendtime);

        try {
            sendTimeAsideView = convertView.findViewById(R.id.tv_sendtime_aside);
        } catch (Exception e) {
            sendTimeAsideView = convertView.findViewById(R.id.tv_sendtime_aside);
        }

        try {
            userHeadView = convertView.findViewById(R.id.div_userhead);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 提供给外部获取ItemView
     *
     * @return ItemView
     */
    public View getItemView() {
        return itemView;
    }


    /**
     * Fills the shared parts of the row, avatar through bindIcon and time through bindSendTime,
     * before the template-specific content; an xn_cmtid other than 11, 22, 33, 44 or 55 matches no
     * case and leaves the template views as they were.
     */
    public void bindData(final ChatMessage itemChatMsg, final int currentPosition, int preViewListFlags) {

        bindIcon(userHeadView, preViewListFlags);

        //默认方法
        //用来绑定时间布局的方法
        bindSendTime(sendTimeView, sendTimeAsideView, itemChatMsg, currentPosition);

        int msgType = itemChatMsg.xn_cmtid;

        switch (msgType) {
            case 11:
                // Template 11 parses the whole ChatMessage, while the other cases parse only
                // template_data; the raw template_data string is still passed along for the "more"
                // tap.
                TemplateResponse template11 = new TemplateResponse();
                template11.parse(itemChatMsg);
                bindTemplate11(template11, itemChatMsg.template_data);
                break;
            case 22:
                bindTemplate22(itemChatMsg);
                break;
            case 33:
                bindTemplate33(itemChatMsg);
                break;
            case 44:
                bindTemplate44(itemChatMsg);
                break;
            case 55:
                bindTemplate55(itemChatMsg);
                break;

        }

    }

    /**
     * Shows the HTML content of type-1 items as the title; when several items have type 1, each
     * overwrites the last, so the final one wins. The image comes only from the item at index 1
     * and only when its type is 2, yet the image view is made visible whenever there are at least
     * two items.
     */
    public final void bindTemplate11(TemplateResponse data, final String callBackData) {

        TextView titleView = (TextView) itemView.findViewById(R.id.tv_title);
        ImageView contentImageView = (ImageView) itemView.findViewById(R.id.iv_content_11);
        List<TemplateResponse.TemplateItem> items = data.items;
        for (TemplateResponse.TemplateItem item : items) {
            if (item.type == 1) {
                titleView.setText(Html.fromHtml(item.content));
                titleView.setTextColor(Color.parseColor("#333333"));
                // LinkMovementMethod makes the links produced by Html.fromHtml respond to taps.
                titleView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        TextView moreView = (TextView) itemView.findViewById(R.id.tv_more);
        // Example: items of types 1 and 2 show the title and load the second item's content as an
        // image; a single item hides the image view.
        if (items.size() > 1) {
            TemplateResponse.TemplateItem item = items.get(1);
            if (item.type == 2) {
                Glide.with(context).load(item.content).into(contentImageView);
            }
            contentImageView.setVisibility(View.VISIBLE);
        } else {
            contentImageView.setVisibility(View.GONE);
        }

        // The "more" tap starts an activity by the implicit action package name plus
        // ".popOriginalHyper", passing the raw template data under "data" with type 11;
        // bindTemplate33 uses the same action with type 33.
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("data", callBackData);
                intent.putExtra("type", 11);
                intent.setAction(context.getPackageName() + ".popOriginalHyper");
                context.startActivity(intent);
            }
        });


    }

    /**
     * Renders a popup template: a non-empty message shows as text and hides the image; otherwise
     * an ad image, when present, is shown and opens adUrl in XNExplorerActivity on tap. Below
     * that, each option becomes a 40 dp row, and picking one sends callback data through
     * ChatManager.
     */
    public final void bindTemplate22(ChatMessage itemChatMsg) {
        final PopupData popup = new PopupData();
        popup.parse(itemChatMsg.template_data);

        ImageView contentImageView = (ImageView) itemView.findViewById(R.id.iv_content_22);
        TextView messageTextView = (TextView) itemView.findViewById(R.id.tv_template22_item);
        if (!TextUtils.isEmpty(popup.message)) {
            messageTextView.setText(popup.message);
            messageTextView.setVisibility(View.VISIBLE);
            contentImageView.setVisibility(View.GONE);
        } else {
            messageTextView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(popup.adImage)) {
                contentImageView.setVisibility(View.VISIBLE);
                Glide.with(context).load(popup.adImage).into(contentImageView);
                contentImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the ad image does nothing when no ad URL was given.
                        if (TextUtils.isEmpty(popup.adUrl)) {
                            return;
                        }
                        Intent in = new Intent(context, XNExplorerActivity.class);
                        in.putExtra("urlintextmsg", popup.adUrl);
                        context.startActivity(in);
                   }
                });
            }
        }

        List<PopupData.PopupOption> items = popup.options;

        ListView listView = (ListView) itemView.findViewById(R.id.lv_content_22);
        int itemCount = items.size();
        //重新设置宽高
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The ListView is sized to exactly itemCount rows of 40 dp so its height matches its
        // content; for example 3 options at density 2 give 3 × 80 = 240 px.
        lp.height = dpToPx(context, 40) * itemCount;
        listView.setLayoutParams(lp);

        // A new adapter is made on every bind, so no option list carries over from an earlier
        // message.
        Template11Adapter adapter11 = new Template11Adapter();
        listView.setAdapter(adapter11);
        adapter11.setData(items);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes popup.options directly, which is the same list handed to
                // the adapter.
                PopupData.PopupOption option = popup.options.get(position);
                // Without callback data only the option name is sent, with a null payload.
                if (TextUtils.isEmpty(popup.callbackData)) {
                    ChatManager.getInstance().sendCallbackData(option.optionName, 0, null);
                } else {
                    try {
                        // The callback JSON names, in cbData's keys array, which option fields to
                        // fill in; each listed key among answerType, optionIndex, optionName and
                        // optionValue is written into cbData, and other keys are skipped. For
                        // example, a keys array holding only optionIndex adds just that field. The
                        // whole outer object, not only cbData, is then sent with the option name.
                        JSONObject jsonObject = new JSONObject(popup.callbackData);
                        JSONObject callbackData = jsonObject.optJSONObject("cbData");
                        JSONArray keys = callbackData.optJSONArray("keys");
                        for (int i = 0; i < keys.length(); i++) {
                            String key = keys.optString(i);
                            if ("answerType".equals(key)) {
                                callbackData.put("answerType", option.answerType);
                            } else if ("optionIndex".equals(key)) {
                                callbackData.put("optionIndex", option.optionIndex);
                            } else if ("optionName".equals(key)) {
                                callbackData.put("optionName", option.optionName);
                            } else if ("optionValue".equals(key)) {
                                callbackData.put("optionValue", option.optionValue);
                            }
                        }

                        ChatManager.getInstance().sendCallbackData(option.optionName, 0, jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
   }

    /**
     * Renders a product list: an optional message title, at most three products as 100 dp rows,
     * and a "more" layout that is shown only when there are more than three products.
     */
    public final void bindTemplate33(final  ChatMessage itemChatMsg) {
        final ProductListData productList = new ProductListData();
        productList.parse(itemChatMsg.template_data);


        TextView moreView = (TextView) itemView.findViewById(R.id.tv_template33_more);
        TextView messageTextView = (TextView) itemView.findViewById(R.id.tv_template33_title);
        TextView layoutView = (TextView) itemView.findViewById(R.id.ll_template33_more);

        if (TextUtils.isEmpty(productList.message)) {
            messageTextView.setVisibility(View.GONE);
        } else {
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(productList.message);
        }

        List<ProductListData.Product> items = productList.products;

        final List<ProductListData.Product> newItems = new ArrayList<ProductListData.Product>();
        // With more than three products the loop adds indexes 0, 1 and 2 and breaks after the
        // third, so 5 products give 3 rows; three or fewer are all copied.
        if (items.size() > 3) {
            layoutView.setVisibility(View.VISIBLE);
            for (int i = 0; i < items.size(); i++) {
                newItems.add(items.get(i));
                if (i >= 2) {
                    break;
                }
            }
        } else {
            newItems.addAll(items);
            layoutView.setVisibility(View.GONE);
        }
        // The "more" tap passes the full template_data, not the trimmed list, with type 33 to the
        // popOriginalHyper action.
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("data", itemChatMsg.template_data);
                intent.putExtra("type", 33);
                intent.setAction(context.getPackageName() + ".popOriginalHyper");
                context.startActivity(intent);
            }
        });
        ListView listView = (ListView) itemView.findViewById(R.id.lv_content_33);

        int itemCount = newItems.size();
        //重新设置宽高
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Each product row counts as 100 dp: 3 rows at density 3 give 3 × 300 = 900 px.
        lp.height = dpToPx(context, 100) * itemCount;
        listView.setLayoutParams(lp);

        Template33Adapter adapter11 = new Template33Adapter();
        listView.setAdapter(adapter11);
        adapter11.setData(newItems);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // newItems, the trimmed list fed to the adapter, maps the tapped position to its
                // product.
                final ProductListData.Product product = newItems.get(position);
                // A product tap sends nothing unless the template carried callback data; then
                // cbData gets wareId when its keys array lists it, and the product's wareUrl is
                // sent as the text along with the whole JSON.
                if (!TextUtils.isEmpty(productList.callbackData)) {
                    try {
                        JSONObject jsonObject = new JSONObject(productList.callbackData);
                        JSONObject callbackData = jsonObject.optJSONObject("cbData");
                        JSONArray keys = callbackData.optJSONArray("keys");
                        for (int i = 0; i < keys.length(); i++) {
                            String key = keys.optString(i);
                            if ("wareId".equals(key)) {
                                callbackData.put("wareId", product.wareId);
                            }
                        }

                        ChatManager.getInstance().sendCallbackData(product.wareUrl, 0, jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Shows the message and the button text; tapping the button opens button.url in
     * XNExplorerActivity, or does nothing when that URL is empty.
     */
    public final void bindTemplate44(ChatMessage itemChatMsg) {
        final ButtonData button = new ButtonData();
        button.parse(itemChatMsg.template_data);


        TextView titleView = (TextView) itemView.findViewById(R.id.tv_title);
        final TextView btnView = (TextView) itemView.findViewById(R.id.tv_btn);
        titleView.setText(button.message);
        btnView.setText(button.buttonText);
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(button.url)) {
                    return;
                }
                Intent in = new Intent(context, XNExplorerActivity.class);
                in.putExtra("urlintextmsg", button.url);
                context.startActivity(in);
            }
        });
    }

    /**
     * Renders an order-tracking timeline titled by orderTrack.title, showing only the first five
     * flow nodes as 76 dp rows; the "look more" area opens PopOriginalHyper4FlowActivity with the
     * full template_data.
     */
    public final void bindTemplate55(final ChatMessage itemChatMsg) {
        OrderTrackData orderTrack = new OrderTrackData();
        orderTrack.parse(itemChatMsg.template_data);

        // 最多显示5个节点
        items.clear();
        // The list was cleared just above so nodes from a previously bound message do not remain;
        // with 8 flows the loop stops at index 5 and keeps nodes 0 to 4.
        if (orderTrack.flows.size() > 5) {
            for (int i = 0; i < orderTrack.flows.size(); i++) {
                if (i >= 5) {
                    break;
                }
                items.add(orderTrack.flows.get(i));
            }
        } else {
            items.addAll(orderTrack.flows);
        }

        int itemCount = items.size();
        TextView titleView = (TextView) itemView.findViewById(R.id.tv_t55_title);
        ListView listView = (ListView) itemView.findViewById(R.id.lv_content_55);
        RelativeLayout lookMoreLayout = (RelativeLayout) itemView.findViewById(R.id.rl_look_more);
        titleView.setText(orderTrack.title);
        //重新设置宽高
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Five nodes at density 2 give 5 × 152 = 760 px, since 76 dp rounds to 152 px.
        lp.height = dpToPx(context, 76) * itemCount;
        listView.setLayoutParams(lp);

        Template55Adapter adapter55 = new Template55Adapter();
        listView.setAdapter(adapter55);
        // The adapter keeps a reference to the holder's items list rather than a copy.
        adapter55.setData(items);

        lookMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PopOriginalHyper4FlowActivity.class);
                intent.putExtra("data", itemChatMsg.template_data);
                context.startActivity(intent);
            }
        });
    }


    /**
     * Adapter for tracking nodes; it reads the list it was given without copying it, and reports
     * zero rows until setData is called.
     */
    public class Template55Adapter extends BaseAdapter {


        public List<OrderTrackData.TrackFlowNode> items;

        @Override
        public int getCount() {

            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setData(List<OrderTrackData.TrackFlowNode> items) {

            this.items = items;
            notifyDataSetChanged();

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Template55ViewHolder holder = null;


            OrderTrackData.TrackFlowNode trackFlowNode = items.get(position);


            if (convertView == null) {
                holder = new Template55ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.nt_item_template_55_layout, null);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_location);
                holder.locationText = (TextView) convertView.findViewById(R.id.tv_location_text);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_location_time);
                // The holder is stored as a keyed tag under the layout id and read back with the
                // same key when a row view is reused.
                convertView.setTag(R.layout.nt_item_template_55_layout, holder);
            } else {
                holder = (Template55ViewHolder) convertView.getTag(R.layout.nt_item_template_55_layout);
            }

            // The first row gets the highlighted icon and dark text, every later row the other
            // icon and grey text; both branches set both values, so a reused row never keeps the
            // style of its previous position.
            if (position == 0) {
                holder.iconView.setBackgroundResource(R.drawable.nt_location_light);
                holder.locationText.setTextColor(Color.parseColor("#333333"));
            } else {

                holder.iconView.setBackgroundResource(R.drawable.nt_location_black);
                holder.locationText.setTextColor(Color.parseColor("#999999"));

            }

            holder.locationText.setText(trackFlowNode.nodeDesc);
            holder.timeText.setText(trackFlowNode.nodeTime);


            return convertView;
        }


        public class Template55ViewHolder {

            public ImageView iconView;
            public TextView locationText;
            public TextView timeText;
        }
    }

    /**
     * Adapter for template 22 options; setData copies the given options into its own list, and an
     * empty input returns early without clearing or notifying, which on a freshly created adapter
     * leaves zero rows.
     */
    public class Template11Adapter extends BaseAdapter {


        public List<PopupData.PopupOption> items = new ArrayList<PopupData.PopupOption>();

        @Override
        public int getCount() {

            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setData(List<PopupData.PopupOption> items) {
            if (items.size() == 0) {
                return;
            }
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Template11ViewHolder holder = null;

            PopupData.PopupOption bestOrder = items.get(position);

            if (convertView == null) {
                holder = new Template11ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.nt_template11_list_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_template11_item);
                convertView.setTag(holder);
            } else {
                holder = (Template11ViewHolder) convertView.getTag();
            }
            // Option names are rendered as HTML, the same way the template 11 title is.
            holder.titleView.setText(Html.fromHtml(bestOrder.optionName));
            return convertView;
        }

        public class Template11ViewHolder {
            public TextView titleView;
        }
    }


    /**
     * Adapter for template 33 products; it keeps the passed list by reference and shows each
     * product's image through Glide, its name and its price.
     */
    public class Template33Adapter extends BaseAdapter {


        public List<ProductListData.Product> items;

        @Override
        public int getCount() {

            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setData(List<ProductListData.Product> items) {

            this.items = items;
            notifyDataSetChanged();

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Template33ViewHolder holder = null;

            if (convertView == null) {
                holder = new Template33ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.nt_template33_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv_template33_item);
                holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content33_item);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_template33_item_title);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_template33_item_price);
                holder.valuationView = (TextView) convertView.findViewById(R.id.tv_template33_item_valuation);
                holder.detailView = (TextView) convertView.findViewById(R.id.tv_template33_item_detail);
                convertView.setTag(holder);
            } else {
                holder = (Template33ViewHolder) convertView.getTag();
            }

            final ProductListData.Product bestOrder = items.get(position);
            Glide.with(context).load(bestOrder.imagePath).into(holder.imageView);
            holder.titleView.setText(bestOrder.wareName);
            holder.priceView.setText(bestOrder.price);

            // The detail listener is replaced on every getView, so a reused row opens the wareUrl
            // of the product it now shows, in XNExplorerActivity.
            holder.detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(context, XNExplorerActivity.class);
                    in.putExtra("urlintextmsg", bestOrder.wareUrl);
                    context.startActivity(in);
                }
            });
            return convertView;
        }

        public class Template33ViewHolder {
            public ImageView imageView;
            public RelativeLayout contentLayout;
            public TextView titleView;
            public TextView priceView;
            public TextView valuationView;
            public TextView detailView;
        }
    }
}
