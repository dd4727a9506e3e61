/*
 * Feeds a row of chat function icons to an AbsListView and turns taps on them into handler
 * messages or function dispatches. The constructor attaches the adapter to the view, setItems
 * fills it, and getView recycles rows through ViewHolder before bindItem applies each icon's
 * drawable, click listener and selected state. Each icon's tag holds its FunctionItem. onClick
 * reads that tag and tells functions apart by comparing titles with localized strings.
 * selectedType, changed through setSelectedType, decides which icon appears selected on the next
 * rebind.
 */
package chat.grid;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import app.chat.input.InputState;
import app.ui.SelectorDrawableBuilder;
import app.util.ToastManager;
import chat.plus.FunctionItem;
import chat.plus.PlusFunctionHandler;
import chat.ui.ChatManager;

import com.lorrolor.xnchatui.R;

import im.session.ChatSession;

import java.util.ArrayList;
import java.util.List;

import ui.phone.SkinHelper;

public class ChatBottomGridAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Backing list read by getCount, getItem and getView; setItems replaces its contents in place,
     * so the field reference never changes.
     */
    public final List<FunctionItem> items = new ArrayList<>();
    public Context context;
    /**
     * Checked in onClick: taps act only while this is false and a chat session exists; changing it
     * does not rebind any view.
     */
    public boolean enabled;
    /**
     * Input panel currently open; bindItem compares it with EMOJI and ALBUM to decide which of
     * those icons is selected.
     */
    public InputState selectedType;
    public AbsListView listView;
    /**
     * Receives the numbered messages sent from onClick and sendTypeMessage.
     */
    public Handler handler;

    public ChatBottomGridAdapter(Context context, AbsListView listView, Handler handler) {
        this.context = context;
        this.listView = listView;
        this.handler = handler;
        // The adapter registers itself, so constructing it is enough to populate the list view.
        listView.setAdapter(this);
    }

    @Override
    public FunctionItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same item gets a different id after setItems reorders the
        // list.
        return position;
    }

    /**
     * Matches the localized album title, and only while a session exists and is not queuing;
     * during queuing bindItem skips the album selection branch.
     */
    public final boolean isAlbumItem(int position) {
        ChatSession chatSession = ChatManager.getInstance().getChatState();
        return getItem(position).title.equals(context.getResources().getString(R.string.xn_function_album)) &&
                chatSession != null && !chatSession.isQueuing;
    }

    public final boolean isEmojiItem(int position) {
        return getItem(position).title.equals(context.getResources().getString(R.string.xn_function_emoji));
    }

    public final boolean isEvaluateItem(int position) {
        return getItem(position).title.equals(context.getResources().getString(R.string.xn_function_evaluate));
    }

    /**
     * Maps each of five known style ids to a selector built from a default, a pressed and a
     * selected image; any other non-zero id is loaded through SkinHelper, and 0 gives null, which
     * clears the icon in bindItem. For example, the emoji style shows the normal image and
     * switches to the selected image when the view is selected.
     */
    public final Drawable buildStyleDrawable(@DrawableRes int img) {
        if (img == R.drawable.nt_new_chat_album_style) {
            SelectorDrawableBuilder builder = SelectorDrawableBuilder.create(R.drawable.nt_chat_btn_album_selected);
            builder.setPressedRes(R.drawable.nt_chat_btn_album_selected);
            builder.setSelectedRes(R.drawable.nt_chat_btn_album_none);
            return builder.build();

        } else if (img == R.drawable.nt_new_chat_camera_style) {
            SelectorDrawableBuilder builder = SelectorDrawableBuilder.create(R.drawable.nt_chat_btn_camera_selected);
            builder.setPressedRes(R.drawable.nt_chat_btn_camera_none);
            builder.setSelectedRes(R.drawable.nt_chat_btn_camera_none);
            return builder.build();

        } else if (img == R.drawable.nt_new_chat_emoji_style) {
            SelectorDrawableBuilder builder = SelectorDrawableBuilder.create(R.drawable.nt_chat_shortcut_emoji_normal);
            builder.setPressedRes(R.drawable.nt_chat_shortcut_emoji_normal);
            builder.setSelectedRes(R.drawable.nt_chat_shortcut_emoji_selected);
            return builder.build();
        } else if (img == R.drawable.nt_new_chat_video_style) {
            SelectorDrawableBuilder builder = SelectorDrawableBuilder.create(R.drawable.nt_chat_btn_video_selected);
            builder.setPressedRes(R.drawable.nt_chat_btn_video_none);
            builder.setSelectedRes(R.drawable.nt_chat_btn_video_none);
            return builder.build();
        } else if (img == R.drawable.nt_new_chat_evaluate_style) {
            SelectorDrawableBuilder builder = SelectorDrawableBuilder.create(R.drawable.nt_chat_btn_evaluate_selected);
            builder.setPressedRes(R.drawable.nt_chat_btn_evaluate_press);
            builder.setSelectedRes(R.drawable.nt_chat_btn_evaluate_none);
            return builder.build();
        }else if(img!=0){
           return SkinHelper.getDrawable(img);
        }
        return null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSelectedType(InputState type) {
        selectedType = type;
        // Rebinding every visible row is what applies the new selection.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent; the ViewHolder is kept in the tag so recycled rows skip
            // findViewById.
            convertView = View.inflate(parent.getContext(), R.layout.nt_item_chat_bottom_grid, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_shortcut);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindItem(position, holder.icon, getItem(position));
        return convertView;
    }

    public void setItems(List<FunctionItem> list) {
        // Copies the given elements into the owned list; a null list makes addAll throw.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    // message 3 carries the chosen input type to the handler
    public final void sendTypeMessage(InputState type) {
        handler.sendMessage(Message.obtain(handler, 3, type));
    }

    public final void bindItem(int position, ImageView icon, FunctionItem item) {
        // The item is stored on the icon so onClick can recover which function was tapped.
        icon.setTag(item);
        icon.setOnClickListener(this);
        icon.setImageDrawable(buildStyleDrawable(item.iconRes));

        if (isEmojiItem(position)) {
            // Selection follows selectedType, so only the icon matching the open panel is
            // highlighted.
            icon.setSelected(InputState.EMOJI.equals(selectedType));
        } else if (isAlbumItem(position)) {
            icon.setSelected(InputState.ALBUM.equals(selectedType));
        } else if (isEvaluateItem(position)) {
            // Must come after setOnClickListener, which turns clickability back on; an evaluate
            // item whose visible flag is false is shown selected and ignores taps.
            icon.setClickable(item.visible);
            icon.setSelected(!item.visible);
        }
    }

    @Override
    public void onClick(View v) {
        ChatSession chatState = ChatManager.getInstance().getChatState();
        // Nothing happens without a session or while enabled is true.
        if (chatState != null && !enabled) {
            // Message 9 is sent before any branch, including the album branch that may then return
            // early.
            handler.sendEmptyMessage(9);
            FunctionItem item = (FunctionItem) v.getTag();
            // Titles are compared with localized strings, so item titles must match those
            // resources exactly.
            if (item.title.equals(context.getResources().getString(R.string.xn_function_emoji))) {
                sendTypeMessage(InputState.EMOJI);
            } else if (item.title.equals(context.getResources().getString(R.string.xn_function_plus))) {
                sendTypeMessage(InputState.PLUS);
            } else if (item.title.equals(context.getResources().getString(R.string.xn_function_album))) {
                if (chatState.isQueuing) {
                    // While queuing, the album panel opens only when the session's waiterType is
                    // 3; otherwise a toast is shown and no type message follows.
                    if (ChatManager.getInstance().getChatState().waiterType != 3) {
                        ToastManager.getInstance().showSafely(context, context.getResources().getString(R.string.xn_queuing_toast));
                        return;
                    }
                }
                sendTypeMessage(InputState.ALBUM);
            } else if (item.title.equals(context.getResources().getString(R.string.xn_function_evaluate))) {
                PlusFunctionHandler.getInstance().dispatch(context, item.title);
                // Rebinds rows so bindItem reapplies the evaluate icon's clickable and selected
                // state from its visible flag after the dispatch.
                notifyDataSetChanged();
            } else {
                PlusFunctionHandler.getInstance().dispatch(context, item.title);
            }
        }
    }

    /**
     * Caches the icon view of each inflated row, stored as that row's tag.
     */
    public static class ViewHolder {
        public ImageView icon;
    }
}
