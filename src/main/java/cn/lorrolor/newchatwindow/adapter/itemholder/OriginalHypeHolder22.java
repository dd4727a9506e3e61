/*
 * Renders a chat item from PopupData template data: a message text or, when that is empty, a
 * tappable image, above a list of selectable options. bind fills the avatar and send time, then
 * bindTemplate parses message.template_data, chooses between text and image, sizes the ListView to
 * 40 dp per option so every row shows at once, and installs a fresh OptionAdapter. Tapping an
 * option sends its name back through ChatManager.sendCallbackData, with a JSON payload built from
 * callbackData when that string is present.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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

import app.json.model.PopupData;

public class OriginalHypeHolder22 extends BaseHolder {

    public TextView sendTimeText;
    public TextView sendTimeAsideText;
    public LorrolorUIRoundedImageView userHead;
    public ImageView contentImage;
    public TextView templateText;
    public ListView optionList;

    /**
     * Holds the item view passed to the constructor; getRootView returns it.
     */
    public View rootView;


    public OriginalHypeHolder22(View itemView, ChatMessageHelper listener) {
        super(itemView, listener);
        rootView = itemView;
    }

    @Override
    public void initViews(View itemView) {
        super.initViews(itemView);
        sendTimeText = itemView.findViewById(R.id.tv_sendtime);
        sendTimeAsideText = itemView.findViewById(R.id.tv_sendtime_aside);
        userHead = itemView.findViewById(R.id.div_userhead);
        contentImage = itemView.findViewById(R.id.iv_content_22);
        templateText = itemView.findViewById(R.id.tv_template22_item);
        optionList = itemView.findViewById(R.id.lv_content_22);
    }

    public View getRootView() {
        return this.rootView;
    }

    /**
     * iconResId goes straight to bindIcon for the avatar, and the template is parsed again on
     * every bind, so a recycled holder shows only the latest message.
     */
    public void bind(ChatMessage chatMessage, int position, int iconResId) {
        bindIcon(userHead, iconResId);
        bindSendTime(sendTimeText, sendTimeAsideText, chatMessage, position);
        bindTemplate(chatMessage);
    }

    public final void bindTemplate(ChatMessage message) {
        final PopupData data = new PopupData();
        data.parse(message.template_data);

        // Text and image never show together: a non-empty message hides the image even when
        // adImage is set, and only with an empty message does adImage decide whether the image
        // appears.
        if (!TextUtils.isEmpty(data.message)) {
            templateText.setText(data.message);
            templateText.setVisibility(View.VISIBLE);
            contentImage.setVisibility(View.GONE);
        } else {
            templateText.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(data.adImage)) {
                contentImage.setVisibility(View.VISIBLE);
                Glide.with(context).load(data.adImage).into(contentImage);
                // The click opens XNExplorerActivity only when adUrl is non-empty; an image
                // without a URL still takes taps but does nothing.
                contentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(data.adUrl)) {
                            Intent intent = new Intent(context, XNExplorerActivity.class);
                            intent.putExtra("urlintextmsg", data.adUrl);
                            context.startActivity(intent);
                        }
                    }
                });
            } else {
                contentImage.setVisibility(View.GONE);
            }
        }

        // The list height is fixed at optionCount rows of 40 dp, so the ListView shows all rows
        // without scrolling inside the chat list. For example, 3 options at density 2.0 give 3 ×
        // 80 = 240 px, and zero options collapse the list to height 0.
        int optionCount = data.options.size();
        ViewGroup.LayoutParams layoutParams = optionList.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        int itemHeight = dpToPx(context,40);
        layoutParams.height = itemHeight * optionCount;
        optionList.setLayoutParams(layoutParams);

        // A new adapter on each bind means no option rows carry over from an earlier message bound
        // to this recycled holder.
        OptionAdapter adapter = new OptionAdapter();
        optionList.setAdapter(adapter);
        adapter.setItems(data.options);

        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes data.options directly, which lines up with the adapter rows
                // because setItems copies that same list in the same order.
                PopupData.PopupOption option = data.options.get(position);

                // With callbackData present, each field named in cbData's keys array is filled
                // from the tapped option, and unknown key names are ignored. If the string is not
                // JSON, or cbData or keys is absent, the exception is caught and nothing is sent.
                if (!TextUtils.isEmpty(data.callbackData)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data.callbackData);
                        JSONObject cbData = jsonObject.optJSONObject("cbData");
                        JSONArray keysArray = cbData.optJSONArray("keys");

                        // Attach the requested keys:
                        for (int i = 0; i < keysArray.length(); ++i) {
                            String key = keysArray.optString(i);

                            if ("answerType".equals(key)) {
                                cbData.put("answerType", option.answerType);
                            } else if ("optionIndex".equals(key)) {
                                cbData.put("optionIndex", option.optionIndex);
                            } else if ("optionName".equals(key)) {
                                cbData.put("optionName", option.optionName);
                            } else if ("optionValue".equals(key)) {
                                cbData.put("optionValue", option.optionValue);
                            }
                        }

                        // The whole outer object, now holding the updated cbData, is sent with the
                        // option name as the message text.
                        ChatManager.getInstance().sendCallbackData(option.optionName, 0, jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without callbackData, only the option name is sent, with a null payload.
                    ChatManager.getInstance().sendCallbackData(option.optionName, 0, null);
                }
            }
        });
    }

    /**
     * Keeps its own copy of the options and renders each one as HTML-formatted text in a row with
     * a single TextView.
     */
    public class OptionAdapter extends BaseAdapter {
        public List<PopupData.PopupOption> items;

        public OptionAdapter() {
            items = new ArrayList<>();
        }

        /**
         * An empty list returns early and leaves the current items unchanged. Because bindTemplate
         * always uses a new adapter, the result in that case is zero rows.
         */
        public void setItems(List<PopupData.PopupOption> items) {
            if (items.size() == 0) {
                return;
            }

            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PopupData.PopupOption option = items.get(position);
            View contentView = null;
            OptionViewHolder viewHolder = null;

            if (convertView == null) {
                // Rows are inflated once and then reused through convertView, and the tag holds
                // the OptionViewHolder so findViewById runs only for new rows.
                contentView = LayoutInflater.from(context).inflate(R.layout.nt_template11_list_item, null);
                viewHolder = new OptionViewHolder();
                viewHolder.textView = contentView.findViewById(R.id.tv_template11_item);
                contentView.setTag(viewHolder);
            } else {
                contentView = convertView;
                viewHolder = (OptionViewHolder) contentView.getTag();
            }

            // optionName is parsed as HTML, so any markup in it is rendered rather than shown
            // literally.
            viewHolder.textView.setText(Html.fromHtml(option.optionName));

            return contentView;
        }

        public class OptionViewHolder {
            public TextView textView;
        }
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 40 dp at density 1.33 is 53.2,
     * plus 0.5 gives 53.7, which becomes 53 px.
     */
    public static int dpToPx(Context context, float dp){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
