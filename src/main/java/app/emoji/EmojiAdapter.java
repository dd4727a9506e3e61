/*
 * Binds a list of EmojiItem objects to grid cells that each hold one ImageView. Each cell shows
 * the delete icon, a blank cell or an emoji image, depending on the item.
 */
package app.emoji;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorrolor.xnchatui.R;

import java.util.List;

/**
 * 表情适配器
 */
public class EmojiAdapter extends BaseAdapter {
    public List<EmojiItem> items;
    public LayoutInflater inflater;
    /**
     * Fixed at construction from items.size(), so later changes to the list do not change
     * getCount.
     */
    public int count = 0;

    public EmojiAdapter(Context context, List<EmojiItem> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        // The list must be non-null, since its size is read here.
        this.count = items.size();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells reuse the ViewHolder stored in their tag, which avoids repeating
        // findViewById.
        ViewHolder viewHolder = null;
        EmojiItem emojiItem = items.get(position);
        // 初始化表情视图
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.nt_emoji_item, null);
            viewHolder.faceView = (ImageView) convertView
                    .findViewById(R.id.iv_face);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 删除图标和空表情，将背景置空
        if (emojiItem.getEmojiId() == R.drawable.nt_emoji_del_icon) {
            convertView.setBackground(null);
            viewHolder.faceView.setImageResource(emojiItem.getEmojiId());
        } else if (TextUtils.isEmpty(emojiItem.getCharacter())) {
            convertView.setBackground(null);
            viewHolder.faceView.setImageDrawable(null);
        } else {
            // The item is attached to the image view as its tag, so a handler holding the view can
            // get back the item.
            viewHolder.faceView.setTag(emojiItem);
            viewHolder.faceView.setImageResource(emojiItem.getEmojiId());
        }
        return convertView;
    }

    public class ViewHolder {
        /** 表情视图 */
        public ImageView faceView;
    }
}
