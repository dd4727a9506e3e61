/*
 * Backs an Android list with SolveMex entries and picks one of three row layouts for each entry.
 * resolveItemType checks each entry's response text for the substrings imgUrl and fileUrl. Both
 * getItemViewType and getView use it, so the list recycles a row only into entries of the same
 * type. Image and file rows parse the response as JSON to fill their views, while text rows print
 * the title in brackets followed by the raw response. The data must be supplied through setItems,
 * which also triggers a redraw.
 */
package app.intelligent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorrolor.newchatwindow.adapter.LorrolorUIRoundedImageView;

import com.lorrolor.xnchatui.R;

import app.chat.solvemex.SolveMex;

import java.util.List;

import com.bumptech.glide.Glide;

import org.json.JSONObject;

public class IntelligentAdapter extends BaseAdapter {

    /**
     * These values must stay within 0..2 because getViewTypeCount reports 3, and the list uses
     * them as indices into its recycled-row pools.
     */
    private static final int VIEW_TYPE_TEXT  = 0;
    private static final int VIEW_TYPE_IMAGE = 1;
    private static final int VIEW_TYPE_FILE  = 2;

    public Context           context;

    /**
     * Stays null until setItems is called. getCount and getItem treat null as empty, but
     * resolveItemType and getView read the list without a check.
     */
    public List<SolveMex> items;

    public IntelligentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Classifies by a plain substring match, checked in order. A response containing both imgUrl
     * and fileUrl counts as an image (1), one containing only fileUrl is a file (2), and anything
     * else falls to text (0).
     */
    public int resolveItemType(int position) {
        int type = VIEW_TYPE_TEXT;
        SolveMex quick = items.get(position);

        if (quick.response.contains("imgUrl")) {
            type = VIEW_TYPE_IMAGE;
        } else if (quick.response.contains("fileUrl")) {
            type = VIEW_TYPE_FILE;
        }
        return type;
    }

    /**
     * Keeps the given list by reference, so later changes to that list appear on the next redraw.
     */
    public void setItems(List<SolveMex> list) {
        this.items = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int index) {
        return items == null ? null : items.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the id, so an id refers to a different entry after setItems
        // replaces the list.
        return index;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values that resolveItemType can return.
        return 3;
    }

    @Override
    public int getItemViewType(int index) {
        return resolveItemType(index);
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        View                 view;
        TextHolder textHolder;
        ImageHolder imageHolder;
        FileHolder fileHolder;

        SolveMex item = items.get(index);
        // Uses the same classification as getItemViewType, so a non-null convertView handed back
        // by the list already carries the matching holder class in its tag and the casts below
        // succeed.
        int          itemType    = resolveItemType(index);
        switch (itemType) {
            case VIEW_TYPE_IMAGE:
                // On a row's first use, inflate the layout, look up its views once and store them
                // in a holder tag, so recycled rows skip findViewById.
                if (convertView == null) {
                    imageHolder = new ImageHolder();
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.nt_intelligent_item_image, null);
                    imageHolder.icon = convertView.findViewById(R.id.iv_icon);
                    // The rounded-corner settings are applied once when the row is inflated, not
                    // on every bind.
                    imageHolder.icon.setType(1);
                    imageHolder.icon.setBorderRadius(4);
                    imageHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
                    convertView.setTag(imageHolder);
                } else {
                    imageHolder = (ImageHolder) convertView.getTag();
                }
                view = convertView;

                // If the response contains imgUrl only as plain text and not as JSON, parsing
                // throws. The exception is printed and the row's views are left as they were.
                try {
                    JSONObject json = new JSONObject(item.response);
                    // Missing keys become empty strings instead of throwing.
                    String imgUrl  = json.optString("imgUrl", "");
                    String imgName = json.optString("imgName", "");
                    // Glide loads asynchronously, so the image can appear after getView has
                    // returned.
                    Glide.with(context).load(imgUrl).into(imageHolder.icon);
                    imageHolder.content.setText(imgName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VIEW_TYPE_FILE:
                if (convertView == null) {
                    fileHolder = new FileHolder();
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.nt_intelligent_item_file, null);
                    fileHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
                    convertView.setTag(fileHolder);
                } else {
                    fileHolder = (FileHolder) convertView.getTag();
                }
                view = convertView;

                try {
                    JSONObject json = new JSONObject(item.response);
                    // Only the file name is shown; the fileUrl value itself is not read here.
                    String fileName = json.optString("fileName", "");
                    fileHolder.content.setText(fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                if (convertView == null) {
                    textHolder = new TextHolder();
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.nt_intelligent_item_text, null);
                    textHolder.content = convertView.findViewById(R.id.tv_content);
                    convertView.setTag(textHolder);
                } else {
                    textHolder = (TextHolder) convertView.getTag();
                }
                view = convertView;

                // Text rows show the title in full-width brackets before the response. For
                // example, title Refund with response Within 7 days gives 【Refund】 Within 7 days.
                String        keyword = item.title;
                StringBuilder builder = new StringBuilder();
                builder.append(String.format("【%s】 %s", keyword, item.response));
                textHolder.content.setText(builder.toString());
                break;
        }
        return view;
    }

    /**
     * Per-row view caches stored in each row's tag, with one class per layout so the casts in
     * getView match the view type.
     */
    public class TextHolder {

        public TextView content;
    }

    public class ImageHolder {

        public LorrolorUIRoundedImageView icon;
        public TextView         content;
    }

    public class FileHolder {
        public TextView content;
    }
}
