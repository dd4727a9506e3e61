/*
 * Renders a product-list chat item from ProductListData: an optional title, up to three product
 * rows, and a "more" control when the list is longer. bindTemplate parses message.template_data,
 * copies at most three products into shownItems, sizes the ListView to 100 dp per shown row, and
 * hands shownItems to a new ItemAdapter. The "more" button forwards the unparsed template data to
 * an activity resolved by action name. A row tap sends a callback built from callbackData, and
 * each row's detail text opens the product URL in XNExplorerActivity.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import cn.lorrolor.newchatwindow.adapter.LorrolorUIRoundedImageView;
import cn.lorrolor.utils.common.XNExplorerActivity;

import com.lorrolor.xnchatui.R;

import app.chat.adapter.ChatMessageHelper;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import message.ChatMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import app.json.model.ProductListData;

public class OriginalHypeHolder33 extends BaseHolder {
    public TextView sendTimeText;
    public TextView sendTimeAsideText;
    public LorrolorUIRoundedImageView userHead;
    public TextView moreButton;
    public TextView titleText;
    public TextView moreLayout;
    public ListView itemList;

    /**
     * Holds the item view passed to the constructor; getRootView returns it.
     */
    public View rootView;


    public OriginalHypeHolder33(View itemView, ChatMessageHelper listener) {
        super(itemView, listener);
        rootView = itemView;
    }

    @Override
    public void initViews(View itemView) {
        super.initViews(itemView);
        sendTimeText = itemView.findViewById(R.id.tv_sendtime);
        sendTimeAsideText = itemView.findViewById(R.id.tv_sendtime_aside);
        userHead = itemView.findViewById(R.id.div_userhead);
        moreButton = itemView.findViewById(R.id.tv_template33_more);
        titleText = itemView.findViewById(R.id.tv_template33_title);
        moreLayout = itemView.findViewById(R.id.ll_template33_more);
        itemList = itemView.findViewById(R.id.lv_content_33);
    }

    public View getRootView() {
        return this.rootView;
    }

    public void bind(ChatMessage chatMessage, int position, int iconResId) {
        bindIcon(userHead, iconResId);
        bindSendTime(sendTimeText, sendTimeAsideText, chatMessage, position);
        bindTemplate(chatMessage);
    }

    public final void bindTemplate(ChatMessage message) {
        final ProductListData data = new ProductListData();
        data.parse(message.template_data);

        // An empty or null message hides the title entirely rather than leaving a blank line.
        if (TextUtils.isEmpty(data.message)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(data.message);
        }
        List<ProductListData.Product> products = data.products;

        // Holds only the rows actually displayed, and is final because the item click listener
        // below indexes into it.
        final List<ProductListData.Product> shownItems = new ArrayList<>();
        // With more than three products, the more layout is shown and only the first three are
        // kept. For example, with five products the loop adds indices 0, 1 and 2 and breaks once i
        // reaches 2. Three or fewer products are all shown and the more layout is hidden.
        if (products.size() > 3) {
            moreLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < products.size(); i++) {
                shownItems.add(products.get(i));
                if (i >= 2) {
                    break;
                }
            }
        } else {
            shownItems.addAll(products);
            moreLayout.setVisibility(View.GONE);
        }

        // Sends the raw template_data, with type 33, through an implicit intent whose action is
        // the app package name plus ".popOriginalHyper". Some activity must declare that action,
        // or startActivity throws ActivityNotFoundException.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("data", message.template_data);
                intent.putExtra("type", 33);
                intent.setAction(context.getPackageName() + ".popOriginalHyper");
                context.startActivity(intent);
            }
        });


        // The height is the shown row count times 100 dp, so all rows appear without inner
        // scrolling. For example, three products at density 2.0 give 600 px, and an empty list
        // gives height 0.
        int itemCount = shownItems.size();
        ViewGroup.LayoutParams layoutParams = itemList.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        int itemHeight = dpToPx(context, 100);
        layoutParams.height = itemHeight * itemCount;
        itemList.setLayoutParams(layoutParams);

        // A new adapter on each bind keeps rows from an earlier message off this recycled holder.
        ItemAdapter adapter = new ItemAdapter();
        itemList.setAdapter(adapter);
        adapter.setItems(shownItems);

        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps into shownItems, the same list the adapter displays, so it never
                // points past the third product.
                ProductListData.Product product = shownItems.get(position);

                // Anything is sent only when callbackData is non-empty; otherwise a tap has no
                // effect. Of the requested keys, only wareId is filled in. A missing cbData or
                // keys array, or text that is not JSON, ends in the caught exception and nothing
                // is sent.
                if (!TextUtils.isEmpty(data.callbackData)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data.callbackData);
                        JSONObject cbData = jsonObject.optJSONObject("cbData");
                        JSONArray keysArray = cbData.optJSONArray("keys");

                        // Attach the requested keys:
                        for (int i = 0; i < keysArray.length(); ++i) {
                            String key = keysArray.optString(i);

                            if ("wareId".equals(key)) {
                                cbData.put("wareId", product.wareId);
                            }
                        }

                        // The product's wareUrl is passed as the message text, with the whole
                        // outer JSON object as the payload.
                        ChatManager.getInstance().sendCallbackData(product.wareUrl, 0, jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Displays the list it is given by reference rather than a copy; a null list counts as zero
     * rows.
     */
    public class ItemAdapter extends BaseAdapter {
        public List<ProductListData.Product> items;

        public void setItems(List<ProductListData.Product> items) {
            this.items = items;
            notifyDataSetChanged();
        }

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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View contentView = null;
            ItemViewHolder viewHolder = null;

            // New rows are inflated and their child views cached in the tag, and recycled rows
            // reuse that ItemViewHolder.
            if (convertView == null) {
                contentView = LayoutInflater.from(context).inflate(R.layout.nt_template33_item, null);
                viewHolder = new ItemViewHolder();
                viewHolder.image = contentView.findViewById(R.id.iv_template33_item);
                viewHolder.container = contentView.findViewById(R.id.rl_content33_item);
                viewHolder.titleText = contentView.findViewById(R.id.tv_template33_item_title);
                viewHolder.priceText = contentView.findViewById(R.id.tv_template33_item_price);
                viewHolder.valuationText = contentView.findViewById(R.id.tv_template33_item_valuation);
                viewHolder.detailText = contentView.findViewById(R.id.tv_template33_item_detail);
                contentView.setTag(viewHolder);
            } else {
                contentView = convertView;
                viewHolder = (ItemViewHolder) contentView.getTag();
            }

            final ProductListData.Product product = items.get(position);
            // The image is loaded through Glide on every getView call, so a recycled row is
            // pointed at the current product's image.
            Glide.with(context).load(product.imagePath).into(viewHolder.image);
            viewHolder.titleText.setText(product.wareName);
            viewHolder.priceText.setText(product.price);

            // A new listener is attached on each call, so the detail text always opens the URL of
            // the product now in this row, not one it showed before recycling.
            viewHolder.detailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, XNExplorerActivity.class);
                    intent.putExtra("urlintextmsg", product.wareUrl);
                    context.startActivity(intent);
                }
            });

            return contentView;
        }

        public class ItemViewHolder {
            public ImageView image;
            public RelativeLayout container;
            public TextView titleText;
            public TextView priceText;
            public TextView valuationText;
            public TextView detailText;
        }
    }


    /**
     * Rounds to the nearest pixel: 100 dp at density 1.33 is 133.0, plus 0.5 is 133.5, which
     * truncates to 133 px.
     */
    public static int dpToPx(Context context, float dp){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
