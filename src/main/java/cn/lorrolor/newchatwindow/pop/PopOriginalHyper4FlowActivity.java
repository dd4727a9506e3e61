/*
 * Shows an order-tracking flow as a popup. onCreate sizes the window, initViews binds the title,
 * the list and the close targets, and loadData parses the "data" intent extra into OrderTrackData
 * and hands its flow nodes to HyperFlowAdapter. initViews has to run before loadData, because
 * loadData writes into titleView and contentList. Tapping the close icon or the spacer area
 * finishes the activity with a slide-down exit animation.
 */
package cn.lorrolor.newchatwindow.pop;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrolor.xnchatui.R;

import java.util.List;

import app.json.model.OrderTrackData;

public class PopOriginalHyper4FlowActivity extends Activity implements View.OnClickListener {

    public ListView contentList;
    public TextView titleView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside the window closes the popup, and the window is stretched to the full
        // screen so its layout decides what is shown.
        setFinishOnTouchOutside(true);
        setContentView(R.layout.xn_pop_orginal_hyper_flow_layout);
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initViews();
        loadData();
    }


    public final void initViews() {
        contentList = (ListView) findViewById(R.id.lv_hype_content);
        titleView = (TextView) findViewById(R.id.tv_flow_title);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_pop_hyper);
        ImageView close = (ImageView) findViewById(R.id.iv_wv_close);
        close.setOnClickListener(this);
        // The panel gets two thirds of the screen height, e.g. 1920 px gives 1920*2/3 = 1280. The
        // height is changed only when the panel's params are LinearLayout params; otherwise the
        // XML height stays.
        int height = getResources().getDisplayMetrics().heightPixels;
        ViewGroup.LayoutParams params = rl.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
           params.height = height*2/3;
           rl.setLayoutParams(params);
        }

        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_space);
        ll.setOnClickListener(this);
    }

    public final void loadData() {
        String data = getIntent().getStringExtra("data");
        OrderTrackData orderTrackData = new OrderTrackData();
        orderTrackData.parse(data);
        titleView.setText(orderTrackData.title);
        // The adapter is attached before it has items, and setItems then calls
        // notifyDataSetChanged so the list redraws with the parsed flow nodes.
        HyperFlowAdapter flowAdapter = new HyperFlowAdapter();
        contentList.setAdapter(flowAdapter);
        flowAdapter.setItems(orderTrackData.flows);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,R.anim.push_bottom_out);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_wv_close) {
            finish();
        }else if (v.getId() == R.id.ll_space) {
            finish();
        }
    }

    /**
     * Adapter over the parsed flow nodes. items stays null until setItems runs, and while it is
     * null getCount reports 0, so the list asks for no rows.
     */
    public class HyperFlowAdapter extends BaseAdapter {
        public List<OrderTrackData.TrackFlowNode> items;


        public void setItems(List<OrderTrackData.TrackFlowNode> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            if (items == null) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder ;
            // Rows are recycled. A new row is inflated with a null parent and its holder is stored
            // as a tag keyed by the layout id, and a reused row gets its holder back by the same
            // key.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(PopOriginalHyper4FlowActivity.this).inflate(R.layout
                        .nt_item_template_55_layout,null);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_location);
                holder.locationText = (TextView) convertView.findViewById(R.id.tv_location_text);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_location_time);
                convertView.setTag(R.layout.nt_item_template_55_layout,holder);
            }else {
                holder = (ViewHolder) convertView.getTag(R.layout.nt_item_template_55_layout);
            }
            OrderTrackData.TrackFlowNode node = items.get(position);

            // Both branches set the icon and the text color, so a recycled row never keeps the
            // first row's highlight. Only position 0 gets the light icon and the darker text.
            if (position == 0 ){
                holder.icon.setBackgroundResource(R.drawable.nt_location_light);
                holder.locationText.setTextColor(Color.parseColor("#333333"));
            }else{
                holder.icon.setBackgroundResource(R.drawable.nt_location_black);
                holder.locationText.setTextColor(Color.parseColor("#999999"));
            }

            holder.locationText.setText(node.nodeDesc);
            holder.timeText.setText(node.nodeTime);
            return convertView;
        }

        public class ViewHolder {
            public ImageView icon;
            public TextView locationText;
            public TextView timeText;
        }
    }
}
