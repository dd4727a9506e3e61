/*
 * Binds a template-11 chat message into a row: after bindIcon and bindSendTime, the message is
 * parsed into a TemplateResponse, the last type-1 item becomes an HTML title with tappable links,
 * the item at index 1 supplies the image, and the "more" view starts the popOriginalHyper action
 * with the raw template data. All views are looked up once in initViews and kept in fields, which
 * bindTemplate11 then fills on each bind.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.content.Intent;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.chat.adapter.ChatMessageHelper;

import app.json.model.TemplateResponse;

import cn.lorrolor.newchatwindow.adapter.LorrolorUIRoundedImageView;

import com.lorrolor.xnchatui.R;

import message.ChatMessage;

import java.util.List;

import com.bumptech.glide.Glide;

public class OriginalHypeHolder11 extends BaseHolder {

    public TextView sendTimeView;
    public TextView sendTimeAsideView;
    public LorrolorUIRoundedImageView userHeadView;
    public TextView titleView;
    public ImageView contentImageView;
    public TextView moreView;
    public View itemView;



    public OriginalHypeHolder11(View convertView, ChatMessageHelper chatMessageHelper) {
        super(convertView, chatMessageHelper);
        itemView = convertView;
    }


    @Override
    public void initViews(View convertView) {
        super.initViews(convertView);


        sendTimeView = convertView.findViewById(R.id.tv_sendtime);
        sendTimeAsideView = convertView.findViewById(R.id.tv_sendtime_aside);
        userHeadView = convertView.findViewById(R.id.div_userhead);
        titleView = convertView.findViewById(R.id.tv_title);
        contentImageView = convertView.findViewById(R.id.iv_content_11);
        moreView = convertView.findViewById(R.id.tv_more);
    }

    /**
     * 提供给外部获取ItemView
     *
     * @return ItemView
     */
    public View getItemView() {
        return itemView;
    }


    public void bindData(final ChatMessage itemChatMsg, final int currentPosition, int preViewListFlags) {

        bindIcon(userHeadView, preViewListFlags);

        //默认方法
        //用来绑定时间布局的方法
        bindSendTime(sendTimeView, sendTimeAsideView, itemChatMsg, currentPosition);
        TemplateResponse template11 = new TemplateResponse();
        template11.parse(itemChatMsg);
        bindTemplate11(template11, itemChatMsg.template_data);

    }

    public final void bindTemplate11(TemplateResponse data, final String callBackData) {

        List<TemplateResponse.TemplateItem> items = data.items;
        // Clearing the title first means a message with no type-1 item shows an empty title
        // instead of text from an earlier bind.
        titleView.setText("");
        for (TemplateResponse.TemplateItem item : items) {
            if (item.type == 1) {
                titleView.setText(Html.fromHtml(item.content));
                titleView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        if (items.size() > 1) {
            TemplateResponse.TemplateItem item = items.get(1);
            if (item.type == 2) {
                Glide.with(context).load(item.content).into(contentImageView);
            } else {
                // Loading a null model when the second item is not an image clears any picture
                // from an earlier bind, while the image view still stays visible because there are
                // at least two items.
                Glide.with(context).load((String) null).into(contentImageView);
            }
            contentImageView.setVisibility(View.VISIBLE);
        } else {
            contentImageView.setVisibility(View.GONE);
        }

        // The listener is set anew on each bind so it captures this message's template_data, sent
        // under "data" with type 11.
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

}
