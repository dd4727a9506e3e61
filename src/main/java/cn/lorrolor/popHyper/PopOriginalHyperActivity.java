/*
 * Native pop-up panel: it parses the intent's "data" JSON and fills one list either with image
 * blocks (type 11, the default) or with products (type 33). For type 11, a block of type 1 becomes
 * the HTML title and each other block's content is loaded as an image by BlockAdapter; for type 33
 * the "message" becomes the title and each data entry becomes a WareItem shown by WareAdapter.
 * Tapping a product opens its URL in XNExplorerActivity and, when the payload carried "cbData_",
 * sends that object back through ChatManager with the product id filled in. Sizing, closing and
 * exit animation work as in PopHyperActivity.
 */
package cn.lorrolor.popHyper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chat.ui.ChatManager;

import cn.lorrolor.utils.common.XNExplorerActivity;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONObject;

import app.chat.ChatSdk;

/**
 * 浮标的原生消息
 */
public class PopOriginalHyperActivity extends Activity implements View.OnClickListener {

    //title
    public TextView titleView;

    //原生浮标的图片
    public ListView listView;

    //资源链接的host 做图片显示的，
    public String resourcesHost;

    //原生浮标的block
    public List<HyperBlock> blocks = new ArrayList<>();

    //商品的list 数据
    public List<WareItem> dataBeanList = new ArrayList<>();

    //回调给服务器的数据
    public JSONObject callbackData = null;

    /**
     * initViews must run before parseIntentData, because parsing writes into titleView and
     * listView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(true);
        setContentView(R.layout.xn_pop_orginal_hyper_layout);

        Window win = this.getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        initViews();
        parseIntentData();
    }

    public final void initViews() {
        listView = (ListView) findViewById(R.id.lv_hype_content);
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

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    /**
     * 解析浮标部分
     */
    public final void parseIntentData() {
        // The whole parse shares one try block, so any JSON error, or a block type that is not a
        // number, ends parsing at that point and the list may be left without an adapter.
        try {
            Intent intent = getIntent();
            String intentData = intent.getStringExtra("data");
            // A missing type extra falls back to 11, so such payloads are shown as blocks.
            int type = intent.getIntExtra("type", 11);
            // Each early return leaves the list empty and the title as the layout set it.
            if (TextUtils.isEmpty(intentData)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(intentData);
            resourcesHost = jsonObject.optString("resourcesHost");
            JSONObject tplData_session = jsonObject.optJSONObject("tplData");
            if (tplData_session == null) {
                return;
            }
            JSONArray data = tplData_session.optJSONArray("data");
            if (data == null) {
                return;
            }
            if (11 == type) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject bo = data.getJSONObject(i);
                    HyperBlock block = new HyperBlock();
                    block.type = Integer.parseInt(bo.optString("type"));
                    block.content = bo.optString("content");

                    // Each type-1 block overwrites the title, so if several appear the last one
                    // wins.
                    if (block.type == 1) {
                        //显示title
                        titleView.setText(Html.fromHtml(block.content));
                        titleView.setTextColor(Color.parseColor("#333333"));
                        // Makes links in the HTML title clickable; focus is turned off right after
                        // so the title does not take focus.
                        titleView.setMovementMethod(LinkMovementMethod.getInstance());
                        titleView.setFocusable(false);

                    } else {
                        //显示block
                        blocks.add(block);
                    }
                }
                BlockAdapter blockAdapter = new BlockAdapter();
                listView.setAdapter(blockAdapter);
                // setBlocks calls notifyDataSetChanged, so setting the adapter first and the data
                // after still shows the rows.
                blockAdapter.setBlocks(blocks);
            } else if (33 == type) {
                String message = jsonObject.optString("message");
                // callbackData stays null without "cbData_", and then product taps only open the
                // URL.
                if(jsonObject.has("cbData_")) {
                    callbackData = jsonObject.optJSONObject("cbData_");
                }

                titleView.setText(Html.fromHtml(message));

                for (int i = 0; i < data.length(); i++) {
                    JSONObject bo = data.optJSONObject(i);
                    WareItem ware = new WareItem();
                    // optInt and optString give defaults for missing fields instead of throwing.
                    ware.wareId = bo.optInt("wareId");
                    ware.imagePath = bo.optString("imagePath");
                    ware.wareUrl = bo.optString("wareUrl");
                    ware.price = bo.optString("price");
                    ware.wareName = bo.optString("wareName");

                    dataBeanList.add(ware);
                }
                WareAdapter wareAdapter = new WareAdapter();
                listView.setAdapter(wareAdapter);
                wareAdapter.setWares(dataBeanList);

                // Registered only for type 33; block rows have no click handling.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter holds this same list instance, so list positions map
                        // straight onto it.
                        WareItem ware = dataBeanList.get(position);
                        Intent intent = new Intent(PopOriginalHyperActivity.this, XNExplorerActivity.class);
                        intent.putExtra("urlintextmsg", ware.wareUrl);
                        startActivity(intent);
                        // 回传数据逻辑
                        if(null != callbackData) {
                            try {
                                JSONObject cbData = callbackData.optJSONObject("cbData");
                                JSONArray keys = cbData.optJSONArray("keys");
                                for (int i = 0; i < keys.length(); i++) {
                                    String key = keys.optString(i);
                                    if("wareId".equals(key)) {
                                        cbData.put("wareId", ware.wareId);
                                    }
                                }
                                // Send failures and JSON errors here are caught, so the browser
                                // activity has already started either way.
                                ChatManager.getInstance().sendCallbackData("", 2, callbackData.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示block的adapter
     */
    public class BlockAdapter extends BaseAdapter {
        /**
         * Null until setBlocks runs; getCount then reports 0 rows.
         */
        public List<HyperBlock> blocks;

        public void setBlocks(List<HyperBlock> blocks) {
            this.blocks = blocks;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return blocks == null ? 0 : blocks.size();
        }

        @Override
        public Object getItem(int position) {
            return blocks == null ? null : blocks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BlockViewHolder holder = null;
            // Inflates only when no recycled row is given; the holder stored in the tag saves
            // repeated lookups.
            if (convertView == null) {
                holder = new BlockViewHolder();
                convertView = LayoutInflater.from(PopOriginalHyperActivity.this).inflate(R.layout.xn_original_pop_item_hyper, null);
                holder.imageView = convertView.findViewById(R.id.tv_pop_item_content);
                convertView.setTag(holder);
            } else {
                holder = (BlockViewHolder) convertView.getTag();
            }

            HyperBlock block = blocks.get(position);
            // The block's content string is the image source, and the load is tied to this
            // activity's lifecycle.
            Glide.with(PopOriginalHyperActivity.this)
                    .load(block.content)
                    .into(holder.imageView);


            return convertView;
        }

        public class BlockViewHolder {
            public ImageView imageView;
        }
    }

    /**
     * 商品消息
     */
    public class WareAdapter extends BaseAdapter {
        /**
         * Null until setWares runs, so the list shows no rows before then.
         */
        public List<WareItem> wares;

        public void setWares(List<WareItem> wares) {
            this.wares = wares;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return wares == null ? 0 : wares.size();
        }

        @Override
        public Object getItem(int position) {
            return wares == null ? null : wares.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WareViewHolder holder = null;
            if (convertView == null) {
                holder = new WareViewHolder();
                convertView = LayoutInflater.from(PopOriginalHyperActivity.this).inflate(R.layout.nt_template33_item, null);
                holder.imageView = convertView.findViewById(R.id.iv_template33_item);
                holder.container = convertView.findViewById(R.id.rl_content33_item);
                holder.titleView = convertView.findViewById(R.id.tv_template33_item_title);
                holder.priceView = convertView.findViewById(R.id.tv_template33_item_price);
                holder.valuationView = convertView.findViewById(R.id.tv_template33_item_valuation);
                convertView.setTag(holder);
            } else {
                holder = (WareViewHolder) convertView.getTag();
            }

            WareItem ware = wares.get(position);
            // Loading into a recycled row's image view replaces the request made for the row it
            // showed before.
            Glide.with(PopOriginalHyperActivity.this)
                    .load(ware.imagePath)
                    .into(holder.imageView);
            holder.titleView.setText(ware.wareName);
            holder.priceView.setText(ware.price);

            return convertView;
        }

        public class WareViewHolder {
            public ImageView imageView;
            public RelativeLayout container;
            public TextView titleView;
            public TextView priceView;
            public TextView valuationView;
        }
    }

    /**
     * Type 1 supplies the title HTML; any other type is an image block whose content is the image
     * source.
     */
    public class HyperBlock {
        public int type;

        public String content;
    }

    /**
     * Filled from type 33 entries; price is kept and shown as the raw string from the payload.
     */
    public class WareItem {
        public int wareId;
        public String imagePath;
        public String wareUrl;
        public String price;
        public String wareName;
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
        // though this panel closes instead of rebuilding.
        ChatSdk.appContext = getApplicationContext();
        finish();
    }
}
