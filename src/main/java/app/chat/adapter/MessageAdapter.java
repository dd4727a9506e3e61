/*
 * Turns a chat's list of ChatMessage records into rows for an Android list view. getMsgViewType
 * reads a message's type fields and picks an integer row type; getView then builds or reuses the
 * item view for that type and binds the message through a holder. Text rows also depend on
 * hasTextBesidesLinks, which scans the content with urlRegex, and template rich-media rows depend
 * on getOriginalViewType, which maps a template id into one of three side-specific ranges. Most
 * types use the usual convertView pattern with the holder kept as a keyed tag, while three
 * rich-media types are held in the static viewCache by message id. All holders share one
 * ChatMessageHelper, which receives the adapter's own message list.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.lorrolor.newchatwindow.adapter.itemholder.CardMsgHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.CenterHyperMediaHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.CustomGoodsMsgHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftFileHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftGifHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftHyperMediaHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftImageHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftPicTextHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftPreviewHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftTextHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftVideoHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftVoiceHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.NSystemMsgHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.OriginalHypeHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.OriginalHypeHolder11;
import cn.lorrolor.newchatwindow.adapter.itemholder.OriginalHypeHolder22;
import cn.lorrolor.newchatwindow.adapter.itemholder.OriginalHypeHolder33;
import cn.lorrolor.newchatwindow.adapter.itemholder.OriginalHypeHolder44;
import cn.lorrolor.newchatwindow.adapter.itemholder.OriginalHypeHolder55;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightCustomHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightFileHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightGifHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightHyperMediaHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightImageHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightTextHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightVideoHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightVoiceHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.UnknownHolder;
import cn.lorrolor.newchatwindow.adapter.itemview.CardLeftView;
import cn.lorrolor.newchatwindow.adapter.itemview.CardRightView;
import cn.lorrolor.newchatwindow.adapter.itemview.CenterHyperMediaView;
import cn.lorrolor.newchatwindow.adapter.itemview.CustomGoodsMsgView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftFileView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftGifView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftHyperMediaView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftImageView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftPicTextView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftPreviewView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftTextView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftVideoView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftVoiceView;
import cn.lorrolor.newchatwindow.adapter.itemview.NSystemMsgView;
import cn.lorrolor.newchatwindow.adapter.itemview.OriginalCenterView;
import cn.lorrolor.newchatwindow.adapter.itemview.OriginalCenterView11;
import cn.lorrolor.newchatwindow.adapter.itemview.OriginalCenterView22;
import cn.lorrolor.newchatwindow.adapter.itemview.OriginalCenterView33;
import cn.lorrolor.newchatwindow.adapter.itemview.OriginalCenterView44;
import cn.lorrolor.newchatwindow.adapter.itemview.OriginalCenterView55;
import cn.lorrolor.newchatwindow.adapter.itemview.OriginalLeftView;
import cn.lorrolor.newchatwindow.adapter.itemview.OriginalLeftView11;
import cn.lorrolor.newchatwindow.adapter.itemview.OriginalLeftView22;
import cn.lorrolor.newchatwindow.adapter.itemview.OriginalLeftView33;
import cn.lorrolor.newchatwindow.adapter.itemview.OriginalLeftView44;
import cn.lorrolor.newchatwindow.adapter.itemview.OriginalLeftView55;
import cn.lorrolor.newchatwindow.adapter.itemview.OriginalRightView;
import cn.lorrolor.newchatwindow.adapter.itemview.OriginalRightView11;
import cn.lorrolor.newchatwindow.adapter.itemview.OriginalRightView22;
import cn.lorrolor.newchatwindow.adapter.itemview.OriginalRightView33;
import cn.lorrolor.newchatwindow.adapter.itemview.OriginalRightView44;
import cn.lorrolor.newchatwindow.adapter.itemview.OriginalRightView55;
import cn.lorrolor.newchatwindow.adapter.itemview.RightCustomView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightFileView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightGifView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightHyperMediaView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightImageView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightTextView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightVideoView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightVoiceView;
import cn.lorrolor.newchatwindow.adapter.itemview.UnknownView;
import cn.lorrolor.newchatwindow.view.NListView;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import message.ChatMessage;

import org.json.JSONArray;

public class MessageAdapter extends BaseAdapter {
    /**
     * Shared by every MessageAdapter in the process and keyed by msgID, so a rich-media row built
     * once is handed back for that id even after it scrolls away. Entries stay until release()
     * removes the ones this instance added.
     */
    public static final Map<String, View> viewCache = new HashMap();
    /**
     * Used to construct every item view and holder; the constructor also requires it to be an
     * Activity.
     */
    public Context context;
    /**
     * The same object as context, cast once in the constructor.
     */
    public Activity activity;
    /**
     * The adapter's own list: setMessages copies into it instead of adopting the caller's list,
     * and positions passed to getView index into it.
     */
    public List<ChatMessage> messages = new ArrayList();
    /**
     * One helper is shared by all holders this adapter creates, so per-list state such as the
     * voice player lives here rather than in each row.
     */
    public final ChatMessageHelper itemHelper;
    /**
     * Stays null until setListView is called; only the left text and picture-text holders receive
     * it.
     */
    public NListView listView;
    /**
     * The views this instance put into viewCache, kept so release() can remove exactly these and
     * leave entries added by other adapters.
     */
    private final List<View> cachedViews = new ArrayList<>();
    /**
     * 正则匹配的链接
     */
    public String urlRegex =
                    "(((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\.)).*?(?=(&nbsp;|\\s|　|<br />|$|[<>]|[\u4e00-\u9fa5]))";


    /**
     * The context must be an Activity, otherwise the cast below throws ClassCastException before
     * the helper is created.
     */
    public MessageAdapter(Context context) {
        this.context = context;
        activity = (Activity) context;

        itemHelper = new ChatMessageHelper(context);
    }

    /**
     * Drops the rich-media rows this adapter put into the shared viewCache and releases the voice
     * player; called as its activity is destroyed.
     */
    public void release() {
        // removeAll on the map's values view deletes every entry whose value is one of these
        // views, whatever its key, so entries from other adapters survive.
        viewCache.values().removeAll(cachedViews);
        cachedViews.clear();
        // After this the shared player is no longer usable, so the adapter should not bind voice
        // rows again.
        itemHelper.mediaPlayer.release();
    }

    /**
     * Keeps at most one placeholder row with msgID "msgPredict" at the end of the list, depending
     * on what arrives next. Example: with rows [A, msgPredict], an incoming msgPredict leaves the
     * list alone, while an incoming B removes the trailing placeholder. Only the last row is
     * checked, and a list of one row is never changed, even if that row is the placeholder. The
     * incoming message's msgID and the last row's msgID are dereferenced, so both must be non-null
     * once the count is above one.
     */
    public void removeTrailingPredict(ChatMessage msg) {
        if (null == messages) {
            return;
        }

        // An incoming placeholder while one is already last changes nothing, so repeated
        // placeholders do not stack.
        if (getCount() > 1 && messages.get(getCount() - 1).msgID.equals("msgPredict") && msg.msgID.equals("msgPredict")) {
            return;
        } else if (getCount() > 1 && messages.get(getCount() - 1).msgID.equals("msgPredict") && !msg.msgID.equals("msgPredict")) {
            removeItem(getCount() - 1);
        }

    }

    public final boolean hasTextBesidesLinks(String msgContent) {
        // Null becomes "" so the matcher below never gets null.
        msgContent = TextUtils.isEmpty(msgContent) ? ""
                : msgContent;
        // 如果内容是数组形式就相应的处理
        if (!TextUtils.isEmpty(msgContent)) {
            try {
                String msg = "";
                JSONArray array = new JSONArray(msgContent);
                for (int i = 0; i < array.length(); i++) {
                    // optString yields "" for an element without "text". A non-object element
                    // makes optJSONObject return null, the following call throws, and the original
                    // content is kept because msgContent is reassigned only after the loop.
                    msg += array.optJSONObject(i).optString("text");
                }
                // Replaced only after the whole array was read, so a failure part-way never leaves
                // partly joined text.
                msgContent = msg;
            } catch (Exception e) {
            }
        }
        List<String> linkList = new ArrayList<>();
        Pattern p = Pattern.compile(urlRegex, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(msgContent);
        while (m.find()) {
            linkList.add(m.group());
        }
        // Two or more links always count as having text, whatever else the content holds.
        if (linkList.size() > 1)
            return true;
        // replace removes every occurrence of the one link, so the same link written twice with
        // nothing between the copies is still reported as links only.
        if (linkList.size() == 1 && TextUtils.isEmpty(msgContent.replace(linkList.get(0), "").trim())) {
            return false;
        }
        return true;
    }

    /**
     * Returns 0 for a null or empty id, otherwise the index from List.indexOf, which is -1 when no
     * row matches.
     */
    public int findPositionByMsgId(String msgID) {
        if (TextUtils.isEmpty(msgID)) {
            return 0;
        }
        try {
            ChatMessage msg = new ChatMessage();
            msg.msgID = msgID;
            // indexOf compares the probe with each row through ChatMessage.equals; the probe has
            // only msgID set, so it matches only when that equality depends on msgID alone.
            int position = messages.indexOf(msg);
            return position;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Picks the row type from msgType, then superMsgType (1 selects the right-hand, "Right"
     * views), then finer fields. Types 15 through 39 are rich media: 15, 16 and 21 are cached by
     * msgID, and 22 to 39 are template styles from getOriginalViewType. A msgType not handled
     * below, or a file message whose superMsgType is neither 1 nor 2, yields -1 and is shown with
     * the unknown-message row.
     */
    public final int getMsgViewType(ChatMessage msg) {

        // msg.position only decides, for msgType 15, whether the row is side-specific (0) or
        // centered (any other value).
        int POS = msg.position;
        int position = -1;
        int msgType = msg.msgType;
        int superMsgType = msg.superMsgType;
        int subMsgType = msg.subMsgType;
        switch (msgType) {
            // 文本
            case 11:
                // Computed before the branch because both the right and left plain-text choices
                // depend on it.
                boolean hasLink = hasTextBesidesLinks(msg.msgContent);
                position = superMsgType == 1 ?
                        (subMsgType == 101 || subMsgType == 102 || subMsgType == 103 ? 19 : (hasLink ? 1 : 40))
                        : ((superMsgType == 0) ? ("goodsinfo".equals(msg.msgID) ? 20 : 8) : (msg.isPicText ? 18 : hasLink ? 0 : 41));
                // Applied last, so a "historytip" message is drawn as a system row whatever the
                // fields above chose; a null msgID throws here.
                if (msg.msgID.equals("historytip")) {
                    position = 8;
                }
                break;
            // 图片
            case 12:
                // The same superMsgType rule applies to images, voice and video: 1 selects the
                // right-hand view and any other value the left one.
                position = superMsgType == 1 ? 3 : 2;
                break;
            // 语音
            case 13:
                position = superMsgType == 1 ? 5 : 4;
                break;
            // 视频
            case 14:
                position = superMsgType == 1 ? 10 : 9;
                break;
            // 文件
            case 17:
                // Files are the exception: only superMsgType 2 selects the left view, and any
                // value other than 1 or 2 keeps -1.
                position = superMsgType == 1 ? 14 : (superMsgType == 2 ? 13 : position);
                break;
            // 富媒体及模板消息
            case 15:
                // template_auto 1 sends the message to a template style: side position 0 gives
                // base 34 for superMsgType 1 or base 22 otherwise, and any other position gives
                // base 28. getOriginalViewType then adds the style from xn_cmtid. Example:
                // template_auto 1, position 0, superMsgType 2, xn_cmtid 33 gives
                // getOriginalViewType(22, 33), which is 25. Without a template the result is 21
                // (right), 16 (left) or 15 (centered).
                position = msg.template_auto == 1 ? (POS == 0 ? (superMsgType == 1 ? getOriginalViewType(34, msg.xn_cmtid) : getOriginalViewType(22, msg.xn_cmtid)) : getOriginalViewType(28, msg.xn_cmtid)) : (POS == 0 ? (superMsgType == 1 ? 21 : 16) : 15);
                break;
            // 预览
            case 10086:
                // Preview rows only run an animation and never bind message data.
                position = 17;
                break;
            default:
                break;
        }
        return position;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list; the list view is told to
     * refresh on success.
     */
    public void removeItem(int position) {
        messages.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Empties and refills the adapter's own list. Passing this.messages itself would clear the
     * very list being copied and leave it empty.
     */
    public void setMessages(List<ChatMessage> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
        // The helper gets the adapter's internal list, not the argument, so later removals through
        // removeItem are visible to it.
        itemHelper.setMessages(this.messages);
    }

    @Override
    public int getCount() {
        // Read live from the list, so direct edits to the public messages field change the count
        // without notifying the view.
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the row's position, so it changes when rows are inserted or removed above it.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Android requires every non-negative value from getItemViewType to be below this count;
        // the largest type getMsgViewType can return is 41, so new types must raise this number.
        return 43;
    }

    @Override
    public int getItemViewType(int position) {
        // The -1 from getMsgViewType equals Adapter.IGNORE_ITEM_VIEW_TYPE, so the list view does
        // not recycle unknown-message rows and getView receives no convertView for them.
        return getMsgViewType(messages.get(position));
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Read outside the try, so an out-of-range position throws to the caller instead of being
        // caught below.
        final ChatMessage message = messages.get(i);
        // Any exception while creating or binding a row is printed and swallowed, and whatever
        // view was assigned so far is returned, which may be a new unbound view or null.
        try {
            // Computed again instead of calling getItemViewType; both read the same fields, so the
            // chosen branch matches the type the list view recycled the convertView under.
            switch (getMsgViewType(message)) {
                case 0:
                    LeftTextHolder leftHolder;
                    // A recycled convertView comes only from the same row type, so the holder
                    // stored under that type's layout key is always present when view is not null.
                    if (view == null) {
                        leftHolder = new LeftTextHolder(new LeftTextView(context), itemHelper);
                        view = leftHolder.getItemView();
                        // setTag with a key requires a resource id, which is why layout ids serve
                        // as keys; each row type uses its own key.
                        view.setTag(R.layout.nt_chatting_item_msg_text_left, leftHolder);
                    } else {
                        leftHolder = (LeftTextHolder) view.getTag(R.layout.nt_chatting_item_msg_text_left);
                    }
                    leftHolder.bindData(listView, i, message);
                    break;
                case 1:
                    RightTextHolder textHolder;
                    if (view == null) {
                        textHolder = new RightTextHolder(new RightTextView(context), itemHelper);
                        view = textHolder.getRootView();
                        view.setTag(R.layout.nt_chatting_item_msg_text_right, textHolder);
                    } else {
                        textHolder = (RightTextHolder) view.getTag(R.layout.nt_chatting_item_msg_text_right);
                    }
                    textHolder.bindText(listView, i, message);
                    break;
                case 2:
                    LeftImageHolder imageHolder;
                    if (view == null) {
                        imageHolder = new LeftImageHolder(new LeftImageView(context), itemHelper);
                        view = imageHolder.getItemView();
                        view.setTag(R.layout.nt_chatting_item_msg_image_left, imageHolder);
                    } else {
                        imageHolder = (LeftImageHolder) view.getTag(R.layout.nt_chatting_item_msg_image_left);
                    }
                    imageHolder.bindData(i, message);
                    break;
                case 3:
                    RightImageHolder rightImageHolder;
                    if (view == null) {
                        rightImageHolder = new RightImageHolder(new RightImageView(context), itemHelper);
                        view = rightImageHolder.getRootView();
                        view.setTag(R.layout.nt_chatting_item_msg_image_right, rightImageHolder);
                    } else {
                        rightImageHolder = (RightImageHolder) view.getTag(R.layout.nt_chatting_item_msg_image_right);
                    }
                    rightImageHolder.bindImage(i, message);
                    break;
                case 4:
                    LeftVoiceHolder voiceHolder;
                    if (view == null) {
                        voiceHolder = new LeftVoiceHolder(new LeftVoiceView(context), itemHelper);
                        view = voiceHolder.getContentView();
                        view.setTag(R.layout.nt_chatting_item_msg_voice_left, voiceHolder);
                    } else {
                        voiceHolder = (LeftVoiceHolder) view.getTag(R.layout.nt_chatting_item_msg_voice_left);
                    }
                    voiceHolder.bindData(i, message);
                    break;
                case 5:
                    RightVoiceHolder rightVoiceHolder;
                    if (view == null) {
                        rightVoiceHolder = new RightVoiceHolder(new RightVoiceView(context), itemHelper);
                        view = rightVoiceHolder.getRootView();
                        view.setTag(R.layout.nt_chatting_item_msg_voice_right, rightVoiceHolder);
                    } else {
                        rightVoiceHolder = (RightVoiceHolder) view.getTag(R.layout.nt_chatting_item_msg_voice_right);
                    }
                    rightVoiceHolder.bindVoice(i, message);
                    break;
                case 8:
                    NSystemMsgHolder systemMsgHolder;
                    if (view == null) {
                        systemMsgHolder = new NSystemMsgHolder(new NSystemMsgView(context), itemHelper);
                        view = systemMsgHolder.getContentView();
                        view.setTag(R.layout.nt_chatting_item_msg_system, systemMsgHolder);
                    } else {
                        systemMsgHolder = (NSystemMsgHolder) view.getTag(R.layout.nt_chatting_item_msg_system);
                    }
                    systemMsgHolder.bindData(i, message);
                    break;
                case 9:
                    LeftVideoHolder leftVideoHolder;
                    if (view == null) {
                        leftVideoHolder = new LeftVideoHolder(new LeftVideoView(context), itemHelper);
                        view = leftVideoHolder.getContentView();
                        view.setTag(R.layout.nt_chatting_item_msg_video_left, leftVideoHolder);
                    } else {
                        leftVideoHolder = (LeftVideoHolder) view.getTag(R.layout.nt_chatting_item_msg_video_left);
                    }
                    leftVideoHolder.bindData(i, message);
                    break;
                case 10:
                    RightVideoHolder rightVideoHolder;
                    if (view == null) {
                        rightVideoHolder = new RightVideoHolder(new RightVideoView(context), itemHelper);
                        view = rightVideoHolder.getRootView();
                        view.setTag(R.layout.nt_chatting_item_msg_video_right, rightVideoHolder);
                    } else {
                        rightVideoHolder = (RightVideoHolder) view.getTag(R.layout.nt_chatting_item_msg_video_right);
                    }
                    rightVideoHolder.bindVideo(i, message);
                    break;
                case 11:
                    LeftGifHolder leftGifHolder;
                    if (view == null) {
                        leftGifHolder = new LeftGifHolder(new LeftGifView(context), itemHelper);
                        view = leftGifHolder.getItemView();
                        view.setTag(R.layout.nt_chatting_item_msg_gif_left, leftGifHolder);
                    } else {
                        leftGifHolder = (LeftGifHolder) view.getTag(R.layout.nt_chatting_item_msg_gif_left);
                    }
                    leftGifHolder.bindData(i, message);
                    break;
                case 12:
                    RightGifHolder rightGifHolder;
                    if (view == null) {
                        rightGifHolder = new RightGifHolder(new RightGifView(context), itemHelper);
                        view = rightGifHolder.getRootView();
                        view.setTag(R.layout.nt_chatting_item_msg_gif_right, rightGifHolder);
                    } else {
                        rightGifHolder = (RightGifHolder) view.getTag(R.layout.nt_chatting_item_msg_gif_right);
                    }
                    rightGifHolder.bindGif(i, message);
                    break;
                case 13:
                    LeftFileHolder leftFileHolder;
                    if (view == null) {
                        leftFileHolder = new LeftFileHolder(new LeftFileView(context), itemHelper);
                        view = leftFileHolder.getItemView();
                        view.setTag(R.layout.nt_chatting_item_msg_left_file, leftFileHolder);
                    } else {
                        leftFileHolder = (LeftFileHolder) view.getTag(R.layout.nt_chatting_item_msg_left_file);
                    }
                    leftFileHolder.bindData(i, message);
                    break;
                case 14:
                    RightFileHolder rightFileHolder;
                    if (view == null) {
                        rightFileHolder = new RightFileHolder(new RightFileView(context), itemHelper);
                        view = rightFileHolder.getRootView();
                        view.setTag(R.layout.nt_chatting_item_msg_right_file, rightFileHolder);
                    } else {
                        rightFileHolder = (RightFileHolder) view.getTag(R.layout.nt_chatting_item_msg_right_file);
                    }
                    rightFileHolder.bindFile(i, message);
                    break;
                case 15:
                    // Cached rows ignore convertView and are looked up by msgID in the shared map,
                    // so the same message returns the same view object, still holding its loaded
                    // web content.
                    View cacheView = viewCache.get(message.msgID);
                    if (cacheView == null) {
                        CenterHyperMediaHolder centerMediaHolder = new CenterHyperMediaHolder(new CenterHyperMediaView(context), itemHelper);
                        view = centerMediaHolder.getRootView();
                        // The web view is filled only when the row is first built; a cache hit
                        // returns the view without rebinding it to the new position.
                        centerMediaHolder.createWebView(message);
                        // Registered in both the shared map and this instance's list, so release()
                        // can find it later.
                        viewCache.put(message.msgID, view);
                        cachedViews.add(view);
                        break;
                    } else {
                        view = cacheView;
                        break;
                    }
                case 16:
                    View leftCacheView = viewCache.get(message.msgID);
                    if (leftCacheView == null) {
                        LeftHyperMediaHolder hyperMediaHolder = new LeftHyperMediaHolder(new LeftHyperMediaView(context), itemHelper);
                        view = hyperMediaHolder.getItemView();
                        hyperMediaHolder.bindWebView(message, i);
                        viewCache.put(message.msgID, view);
                        cachedViews.add(view);
                        break;
                    } else {
                        view = leftCacheView;
                        break;
                    }
                case 17:
                    LeftPreviewHolder previewHolder;
                    if (view == null) {
                        previewHolder = new LeftPreviewHolder(new LeftPreviewView(context), itemHelper);
                        view = previewHolder.getView();
                        view.setTag(R.layout.nt_chatting_item_msg_preview, previewHolder);
                    } else {
                        previewHolder = (LeftPreviewHolder) view.getTag(R.layout.nt_chatting_item_msg_preview);
                    }
                    // Only the animation is started; the preview row never receives the message or
                    // position.
                    previewHolder.startAnimation();
                    break;
                // 左边
                case 18:
                    LeftPicTextHolder picTextHolder;
                    if (view == null) {
                        picTextHolder = new LeftPicTextHolder(new LeftPicTextView(context), itemHelper);
                        view = picTextHolder.getItemView();
                        view.setTag(R.layout.nt_chatting_item_msg_pic_text_left, picTextHolder);
                    } else {
                        picTextHolder = (LeftPicTextHolder) view.getTag(R.layout.nt_chatting_item_msg_pic_text_left);
                    }
                    picTextHolder.bindData(listView, i, message);
                    break;
                case 19:
                    RightCustomHolder rightCustomHolder;
                    if (view == null) {
                        rightCustomHolder = new RightCustomHolder(new RightCustomView(context), itemHelper);
                        view = rightCustomHolder.getRootView();
                        view.setTag(R.layout.nt_chatting_item_msg_custom_right, rightCustomHolder);
                    } else {
                        rightCustomHolder = (RightCustomHolder) view.getTag(R.layout.nt_chatting_item_msg_custom_right);
                    }
                    // The holder receives the position and message here, the reverse of the order
                    // the template holders use below.
                    rightCustomHolder.bind(i, message);
                    break;
                case 20:
                    CustomGoodsMsgHolder customGoodsMsgHolder;
                    if (view == null) {
                        customGoodsMsgHolder = new CustomGoodsMsgHolder(new CustomGoodsMsgView(context), itemHelper);
                        view = customGoodsMsgHolder.getItemView();
                        view.setTag(R.layout.nt_chatting_item_msg_customgoods, customGoodsMsgHolder);
                    } else {
                        customGoodsMsgHolder = (CustomGoodsMsgHolder) view.getTag(R.layout.nt_chatting_item_msg_customgoods);
                    }
                    customGoodsMsgHolder.bindGoodsMessage(i, message);
                    break;
                case 21:
                    View rightCacheView = viewCache.get(message.msgID);
                    if (rightCacheView == null) {
                        RightHyperMediaHolder hyperMediaHolder = new RightHyperMediaHolder(new RightHyperMediaView(context), itemHelper);
                        view = hyperMediaHolder.getRootView();
                        hyperMediaHolder.bindHyperMedia(message, i);
                        viewCache.put(message.msgID, view);
                        cachedViews.add(view);
                        break;
                    } else {
                        view = rightCacheView;
                        break;
                    }
                // 样式1
                case 22:
                    // Style-1 template rows are rebuilt on every call because the view constructor
                    // takes the message itself; convertView is ignored and no holder tag is set.
                    OriginalHypeHolder oHolder = new OriginalHypeHolder(new OriginalLeftView(context, message), itemHelper);
                    view = oHolder.getItemView();
                    // The last argument is the side: 0 for the left and centered template rows, 1
                    // for the right ones from 34 onwards.
                    oHolder.bindData(message, i, 0);
                    break;
                // 样式2
                case 23:
                    OriginalHypeHolder11 oHypeHolder11;
                    if (view == null) {
                        oHypeHolder11 = new OriginalHypeHolder11(new OriginalLeftView11(context), itemHelper);
                        view = oHypeHolder11.getItemView();
                        view.setTag(R.layout.nt_chatting_item_orginal_lefthyper_11, oHypeHolder11);
                    } else {
                        oHypeHolder11 = (OriginalHypeHolder11) view.getTag(R.layout.nt_chatting_item_orginal_lefthyper_11);
                    }
                    // Styles 2 to 6 of the left template set (23 to 27) reuse convertView like the
                    // plain rows, each with its own layout key.
                    oHypeHolder11.bindData(message, i, 0);
                    break;
                // 样式3
                case 24:
                    OriginalHypeHolder22 originalHyperHolder11;
                    if (view == null) {
                        originalHyperHolder11 = new OriginalHypeHolder22(new OriginalLeftView22(context), itemHelper);
                        view = originalHyperHolder11.getRootView();
                        view.setTag(R.layout.nt_chatting_item_orginal_lefthyper_22, originalHyperHolder11);
                    } else {
                        originalHyperHolder11 = (OriginalHypeHolder22) view.getTag(R.layout.nt_chatting_item_orginal_lefthyper_22);
                    }
                    originalHyperHolder11.bind(message, i, 0);
                    break;
                // 样式4
                case 25:
                    OriginalHypeHolder33 originalHyperHolder33;
                    if (view == null) {
                        originalHyperHolder33 = new OriginalHypeHolder33(new OriginalLeftView33(context), itemHelper);
                        view = originalHyperHolder33.getRootView();
                        view.setTag(R.layout.nt_chatting_item_orginal_lefthyper_33, originalHyperHolder33);
                    } else {
                        originalHyperHolder33 = (OriginalHypeHolder33) view.getTag(R.layout.nt_chatting_item_orginal_lefthyper_33);
                    }
                    originalHyperHolder33.bind(message, i, 0);
                    break;
                // 样式5
                case 26:
                    OriginalHypeHolder44 originalHyperHolder44;
                    if (view == null) {
                        originalHyperHolder44 = new OriginalHypeHolder44(new OriginalLeftView44(context), itemHelper);
                        view = originalHyperHolder44.getRootView();
                        view.setTag(R.layout.nt_chatting_item_orginal_lefthyper_44, originalHyperHolder44);
                    } else {
                        originalHyperHolder44 = (OriginalHypeHolder44) view.getTag(R.layout.nt_chatting_item_orginal_lefthyper_44);
                    }
                    originalHyperHolder44.bind(message, i, 0);
                    break;
                // 样式6
                case 27:
                    OriginalHypeHolder55 originalHyperHolder55;
                    if (view == null) {
                        originalHyperHolder55 = new OriginalHypeHolder55(new OriginalLeftView55(context), itemHelper);
                        view = originalHyperHolder55.getRootView();
                        view.setTag(R.layout.nt_chatting_item_orginal_lefthyper_55, originalHyperHolder55);
                    } else {
                        originalHyperHolder55 = (OriginalHypeHolder55) view.getTag(R.layout.nt_chatting_item_orginal_lefthyper_55);
                    }
                    originalHyperHolder55.bind(message, i, 0);
                    break;
                // 样式1
                case 28:
                    // Centered style 1 is rebuilt from the message every time, as the left style 1
                    // is.
                    OriginalHypeHolder oHolder1 = new OriginalHypeHolder(new OriginalCenterView(context, message), itemHelper);
                    view = oHolder1.getItemView();
                    oHolder1.bindData(message, i, 0);
                    break;
                // 样式2
                case 29:
                    OriginalHypeHolder11 oHypeHolder111;
                    if (view == null) {
                        oHypeHolder111 = new OriginalHypeHolder11(new OriginalCenterView11(context), itemHelper);
                        view = oHypeHolder111.getItemView();
                        view.setTag(R.layout.nt_chatting_item_orginal_centerhyper_11, oHypeHolder111);
                    } else {
                        oHypeHolder111 = (OriginalHypeHolder11) view.getTag(R.layout.nt_chatting_item_orginal_centerhyper_11);
                    }
                    // The centered styles 29 to 33 share holder classes with the left styles but
                    // use centered views and their own tag keys, and they also pass side 0.
                    oHypeHolder111.bindData(message, i, 0);
                    break;
                // 样式3
                case 30:
                    OriginalHypeHolder22 originalHyperHolder111;
                    if (view == null) {
                        originalHyperHolder111 = new OriginalHypeHolder22(new OriginalCenterView22(context), itemHelper);
                        view = originalHyperHolder111.getRootView();
                        view.setTag(R.layout.nt_chatting_item_orginal_centerhyper_22, originalHyperHolder111);
                    } else {
                        originalHyperHolder111 = (OriginalHypeHolder22) view.getTag(R.layout.nt_chatting_item_orginal_centerhyper_22);
                    }
                    originalHyperHolder111.bind(message, i, 0);
                    break;
                // 样式4
                case 31:
                    OriginalHypeHolder33 originalHyperHolder331;
                    if (view == null) {
                        originalHyperHolder331 = new OriginalHypeHolder33(new OriginalCenterView33(context), itemHelper);
                        view = originalHyperHolder331.getRootView();
                        view.setTag(R.layout.nt_chatting_item_orginal_centerhyper_33, originalHyperHolder331);
                    } else {
                        originalHyperHolder331 = (OriginalHypeHolder33) view.getTag(R.layout.nt_chatting_item_orginal_centerhyper_33);
                    }
                    originalHyperHolder331.bind(message, i, 0);
                    break;
                // 样式5
                case 32:
                    OriginalHypeHolder44 originalHyperHolder441;
                    if (view == null) {
                        originalHyperHolder441 = new OriginalHypeHolder44(new OriginalCenterView44(context), itemHelper);
                        view = originalHyperHolder441.getRootView();
                        view.setTag(R.layout.nt_chatting_item_orginal_centerhyper_44, originalHyperHolder441);
                    } else {
                        originalHyperHolder441 = (OriginalHypeHolder44) view.getTag(R.layout.nt_chatting_item_orginal_centerhyper_44);
                    }
                    originalHyperHolder441.bind(message, i, 0);
                    break;
                // 样式6
                case 33:
                    OriginalHypeHolder55 originalHyperHolder551;
                    if (view == null) {
                        originalHyperHolder551 = new OriginalHypeHolder55(new OriginalCenterView55(context), itemHelper);
                        view = originalHyperHolder551.getRootView();
                        view.setTag(R.layout.nt_chatting_item_orginal_centerhyper_55, originalHyperHolder551);
                    } else {
                        originalHyperHolder551 = (OriginalHypeHolder55) view.getTag(R.layout.nt_chatting_item_orginal_centerhyper_55);
                    }
                    originalHyperHolder551.bind(message, i, 0);
                    break;
                // 样式1
                case 34:
                    // Right-hand style 1 is rebuilt every time as well, but it binds with side 1.
                    OriginalHypeHolder oHolder2 = new OriginalHypeHolder(new OriginalRightView(context, message), itemHelper);
                    view = oHolder2.getItemView();
                    oHolder2.bindData(message, i, 1);
                    break;
                // 样式2
                case 35:
                    OriginalHypeHolder11 oHypeHolder2;
                    if (view == null) {
                        oHypeHolder2 = new OriginalHypeHolder11(new OriginalRightView11(context), itemHelper);
                        view = oHypeHolder2.getItemView();
                        view.setTag(R.layout.nt_chatting_item_orginal_righthyper_11, oHypeHolder2);
                    } else {
                        oHypeHolder2 = (OriginalHypeHolder11) view.getTag(R.layout.nt_chatting_item_orginal_righthyper_11);
                    }
                    oHypeHolder2.bindData(message, i, 1);
                    break;
                // 样式3
                case 36:
                    OriginalHypeHolder22 originalHyperHolder2;
                    if (view == null) {
                        originalHyperHolder2 = new OriginalHypeHolder22(new OriginalRightView22(context), itemHelper);
                        view = originalHyperHolder2.getRootView();
                        view.setTag(R.layout.nt_chatting_item_orginal_righthyper_22, originalHyperHolder2);
                    } else {
                        originalHyperHolder2 = (OriginalHypeHolder22) view.getTag(R.layout.nt_chatting_item_orginal_righthyper_22);
                    }
                    originalHyperHolder2.bind(message, i, 1);
                    break;
                // 样式4
                case 37:
                    OriginalHypeHolder33 originalHyperHolder332;
                    if (view == null) {
                        originalHyperHolder332 = new OriginalHypeHolder33(new OriginalRightView33(context), itemHelper);
                        view = originalHyperHolder332.getRootView();
                        view.setTag(R.layout.nt_chatting_item_orginal_righthyper_33, originalHyperHolder332);
                    } else {
                        originalHyperHolder332 = (OriginalHypeHolder33) view.getTag(R.layout.nt_chatting_item_orginal_righthyper_33);
                    }
                    originalHyperHolder332.bind(message, i, 1);
                    break;
                // 样式5
                case 38:
                    OriginalHypeHolder44 originalHyperHolder442;
                    if (view == null) {
                        originalHyperHolder442 = new OriginalHypeHolder44(new OriginalRightView44(context), itemHelper);
                        view = originalHyperHolder442.getRootView();
                        view.setTag(R.layout.nt_chatting_item_orginal_righthyper_44, originalHyperHolder442);
                    } else {
                        originalHyperHolder442 = (OriginalHypeHolder44) view.getTag(R.layout.nt_chatting_item_orginal_righthyper_44);
                    }
                    originalHyperHolder442.bind(message, i, 1);
                    break;
                // 样式6
                case 39:
                    OriginalHypeHolder55 originalHyperHolder552;
                    if (view == null) {
                        originalHyperHolder552 = new OriginalHypeHolder55(new OriginalRightView55(context), itemHelper);
                        view = originalHyperHolder552.getRootView();
                        view.setTag(R.layout.nt_chatting_item_orginal_righthyper_55, originalHyperHolder552);
                    } else {
                        originalHyperHolder552 = (OriginalHypeHolder55) view.getTag(R.layout.nt_chatting_item_orginal_righthyper_55);
                    }
                    originalHyperHolder552.bind(message, i, 1);
                    break;
                case 40:
                    CardMsgHolder cardHolder;
                    if (view == null) {
                        cardHolder = new CardMsgHolder(new CardRightView(context), itemHelper);
                        view = cardHolder.getRootView();
                        view.setTag(R.layout.nt_chat_item_cardmsg_right, cardHolder);
                    } else {
                        cardHolder = (CardMsgHolder) view.getTag(R.layout.nt_chat_item_cardmsg_right);
                    }
                    // Card rows: type 40 uses the right card view with side 1, and type 41 uses
                    // the left card view with side 0, both with the same holder class.
                    cardHolder.bindMessage(message, i, 1);
                    break;
                case 41:
                    CardMsgHolder leftCardHolder;
                    if (view == null) {
                        leftCardHolder = new CardMsgHolder(new CardLeftView(context), itemHelper);
                        view = leftCardHolder.getRootView();
                        view.setTag(R.layout.nt_chat_item_cardmsg_left, leftCardHolder);
                    } else {
                        leftCardHolder = (CardMsgHolder) view.getTag(R.layout.nt_chat_item_cardmsg_left);
                    }
                    leftCardHolder.bindMessage(message, i, 0);
                    break;
                // Reached for messages getMsgViewType cannot classify; because such rows are not
                // recycled, view is always null here and a new unknown row is built.
                case -1:
                    UnknownHolder unknownHolder;
                    if (view == null) {
                        unknownHolder = new UnknownHolder(new UnknownView(context), itemHelper);
                        view = unknownHolder.getRootView();
                        view.setTag(R.layout.nt_chatting_item_msg_unknown, unknownHolder);
                    } else {
                        unknownHolder = (UnknownHolder) view.getTag(R.layout.nt_chatting_item_msg_unknown);
                    }
                    unknownHolder.bindUnknown(i, message);
                    break;
                // Any other type leaves view as the recycled convertView, or null when none was
                // passed.
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returned even after a caught exception, so the caller can get null or a view that was
        // never bound.
        return view;
    }

    public void setListView(NListView listView) {
        this.listView = listView;
    }

    /**
     * Hands the current internal list to the helper again without notifying the list view.
     */
    public void refreshItemHelper() {
        itemHelper.setMessages(messages);
    }

    /**
     * Maps a base type and a template id to a row type: ids 11, 22, 33, 44 and 55 give base+1
     * through base+5, and any other id gives the base itself. Example: base 34 with id 44 gives
     * 38, and id 7 gives 34. The bases are 22 (left), 28 (centered) and 34 (right); any other base
     * returns 0, the left-text type.
     */
    public final int getOriginalViewType(int left, int templateType) {
        int jrTitle = 0;
        // Centered templates take types 28 to 33.
        if (28 == left) {
            switch (templateType) {
                case 11:
                    jrTitle = 29;
                    break;
                case 22:
                    jrTitle = 30;
                    break;
                case 33:
                    jrTitle = 31;
                    break;
                case 44:
                    jrTitle = 32;
                    break;
                case 55:
                    jrTitle = 33;
                    break;
                default:
                    jrTitle = 28;
                    break;
            }
        } else if (22 == left) {
            switch (templateType) {
                case 11:
                    jrTitle = 23;
                    break;
                case 22:
                    jrTitle = 24;
                    break;
                case 33:
                    jrTitle = 25;
                    break;
                case 44:
                    jrTitle = 26;
                    break;
                case 55:
                    jrTitle = 27;
                    break;
                default:
                    jrTitle = 22;
                    break;
            }
        } else if (34 == left) {
            switch (templateType) {
                case 11:
                    jrTitle = 35;
                    break;
                case 22:
                    jrTitle = 36;
                    break;
                case 33:
                    jrTitle = 37;
                    break;
                case 44:
                    jrTitle = 38;
                    break;
                case 55:
                    jrTitle = 39;
                    break;
                default:
                    jrTitle = 34;
                    break;
            }
        }

        // Stays 0 only when left is not one of the three bases.
        return jrTitle;

    }

}
