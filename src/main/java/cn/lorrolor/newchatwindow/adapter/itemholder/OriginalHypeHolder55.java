/*
 * Renders an order-tracking chat item from OrderTrackData: a title and up to five track nodes,
 * plus a "look more" area that opens the full data in PopOriginalHyper4FlowActivity. bindTemplate
 * parses message.template_data, refills the holder's items list with the first five flows, sizes
 * the ListView to 76 dp per row, and attaches a new LocationAdapter that holds that same list. The
 * first row gets a different icon and text colour from the rest.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorrolor.newchatwindow.adapter.LorrolorUIRoundedImageView;
import cn.lorrolor.newchatwindow.pop.PopOriginalHyper4FlowActivity;

import com.lorrolor.xnchatui.R;

import app.chat.adapter.ChatMessageHelper;

import java.util.ArrayList;
import java.util.List;

import message.ChatMessage;

import app.json.model.OrderTrackData;

public class OriginalHypeHolder55 extends BaseHolder {
    public TextView sendTimeText;
    public TextView sendTimeAsideText;
    public LorrolorUIRoundedImageView userHead;
    public TextView titleText;
    public ListView listView;
    public RelativeLayout moreContainer;

    public View rootView;


    public OriginalHypeHolder55(View itemView, ChatMessageHelper listener) {
        super(itemView, listener);
        rootView = itemView;
    }

    @Override
    public void initViews(View itemView) {
        super.initViews(itemView);
        sendTimeText = itemView.findViewById(R.id.tv_sendtime);
        sendTimeAsideText = itemView.findViewById(R.id.tv_sendtime_aside);
        userHead = itemView.findViewById(R.id.div_userhead);
        titleText = itemView.findViewById(R.id.tv_t55_title);
        listView = itemView.findViewById(R.id.lv_content_55);
        moreContainer = itemView.findViewById(R.id.rl_look_more);
    }

    public View getRootView() {
        return this.rootView;
    }

    public void bind(ChatMessage chatMessage, int position, int iconResId) {
        bindIcon(userHead, iconResId);
        bindSendTime(sendTimeText, sendTimeAsideText, chatMessage, position);
        bindTemplate(chatMessage);
    }

    /**
     * Reused across binds and passed by reference to the adapter, so it is cleared before
     * refilling; the adapter always sees what this list currently holds.
     */
    public List<OrderTrackData.TrackFlowNode> items = new ArrayList<>();
    public final void bindTemplate(final ChatMessage message) {
        OrderTrackData data = new OrderTrackData();
        data.parse(message.template_data);

        items.clear();
        // With more than five flows, only the first five are kept: indices 0 to 4, breaking when i
        // reaches 5. Five or fewer flows are copied whole, so eight flows show five rows and three
        // flows show three.
        if (data.flows.size() > 5) {
            for (int i = 0; i < data.flows.size(); ++i) {
                if (i >= 5) {
                    break;
                }
                items.add(data.flows.get(i));
            }
        } else {
            items.addAll(data.flows);
        }
        int optionCount = items.size();

        // List title:
        titleText.setText(data.title);

        // UI LAYOUT:
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height is row count times 76 dp, so the list shows without inner scrolling. At
        // density 2.625 each row is 199.5 + 0.5, truncated to 200 px, and five rows take 1000 px.
        int itemHeight = dpToPx(context, 76);
        layoutParams.height = itemHeight * optionCount;
        listView.setLayoutParams(layoutParams);

        LocationAdapter adapter = new LocationAdapter();
        listView.setAdapter(adapter);
        adapter.setItems(items);

        // The full template_data goes to the pop-up activity, so it receives every flow rather
        // than only the five shown here.
        moreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PopOriginalHyper4FlowActivity.class);
                intent.putExtra("data", message.template_data);
                context.startActivity(intent);
            }
        });
    }


    /**
     * Shows the list it is given by reference; a null list means zero rows.
     */
    public class LocationAdapter extends BaseAdapter {
        public List<OrderTrackData.TrackFlowNode> items;

        public void setItems(List<OrderTrackData.TrackFlowNode> items) {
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
            LocationViewHolder viewHolder = null;

            if (convertView == null) {
                contentView = LayoutInflater.from(context).inflate(R.layout.nt_item_template_55_layout, null);
                viewHolder = new LocationViewHolder();
                viewHolder.icon = contentView.findViewById(R.id.iv_location);
                viewHolder.locationText = contentView.findViewById(R.id.tv_location_text);
                viewHolder.timeText = contentView.findViewById(R.id.tv_location_time);
                // The holder is stored with the layout id as the tag key, so it must be read back
                // with that same key in the recycled branch.
                contentView.setTag(R.layout.nt_item_template_55_layout, viewHolder);
            } else {
                contentView = convertView;
                viewHolder = (LocationViewHolder) contentView.getTag(R.layout.nt_item_template_55_layout);
            }

            OrderTrackData.TrackFlowNode node = items.get(position);
            // Row 0 gets the nt_location_light icon and one text colour, and every other row gets
            // nt_location_black and another, which sets the first node of the list apart.
            if (position == 0) {
                viewHolder.icon.setBackgroundResource(R.drawable.nt_location_light);
                viewHolder.locationText.setTextColor(Color.parseColor("#333333"));
            } else {
                viewHolder.icon.setBackgroundResource(R.drawable.nt_location_black);
                viewHolder.locationText.setTextColor(Color.parseColor("#999999"));
            }

            viewHolder.locationText.setText(node.nodeDesc);
            viewHolder.timeText.setText(node.nodeTime);

            return contentView;
        }

        public class LocationViewHolder {
            public ImageView icon;
            public TextView locationText;
            public TextView timeText;
        }
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, so 76 dp at density 2.625
     * (199.5) becomes 200 px.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
