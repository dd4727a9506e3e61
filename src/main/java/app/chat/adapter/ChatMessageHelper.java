/*
 * Binds chat message rows for a list adapter: text bodies become styled spans with clickable
 * matches, voice rows drive one shared MediaPlayer and a frame animation, image rows feed a
 * gallery list, and send status and time headers are shown or hidden per row. State is shared
 * across rows: the message list, the image set, and the path, side, view and animation of the clip
 * playing. setMessages should run before binding rows, since time headers and the gallery read
 * those fields. Long-press gestures store the bubble's screen origin in touchRawX/touchRawY, which
 * showTextMessagePopup passes to showCopyPopup for placement. Playback stops on playback hub
 * events, when the chat is hidden and when the app goes to the background.
 */
package app.chat.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.chat.db.ChatDbManager;
import app.chat.payload.MessageIds;
import app.emoji.EmojiManager;
import app.lifecycle.ActivityTracker;
import app.util.Md5Util;
import app.util.ScreenUtil;
import chat.ui.ChatManager;
import constant.ChatConstants;
import message.ChatMessage;
import image.ImageLoader;
import app.event.BusEvent;
import app.event.TaskScheduler;
import message.media.MessageFileInfo;
import message.media.UnicodeEscapes;
import ui.phone.EventHub;
import ui.phone.PhoneNumberDialog;

import cn.lorrolor.newchatwindow.adapter.itemholder.BaseHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftTextHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightTextHolder;
import cn.lorrolor.newchatwindow.view.NListView;
import cn.lorrolor.picture.ShowPictureListActivity;
import cn.lorrolor.utils.common.XNExplorerActivity;
import cn.lorrolor.video.XNVideoPlayer;

import com.lorrolor.xnchatui.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageHelper implements ActivityTracker.StateListener, EventHub.NextListener {
    /**
     * Starts 500 ms in the past so the very first isRapidClick call is not counted as rapid.
     */
    public static long lastClickTime = System.currentTimeMillis() - 500;

    /**
     * Set when a long press opens the copy popup; openLink consumes it once, so the click that
     * ends the same press opens no link.
     */
    public boolean ignoreLinkClick = false;
    public List<ChatMessage> messages = new ArrayList<>();
    /**
     * Row position of the voice message last tapped; VoiceClickListener compares it with its own
     * position to decide whether a tap stops playback.
     */
    public int playingPosition = -1;

    /**
     * Used by getHistoryStartIndex: with 45 messages and a page of 20, index 25 is the first row
     * of the last page.
     */
    public int pageSize = 20;

    /**
     * Insertion-ordered so the gallery lists images in message order; setMessages clears and
     * rebuilds it.
     */
    public LinkedHashSet<MessageFileInfo> imageItems = new LinkedHashSet<>();

    /**
     * Path of the clip last started; bindVoiceMessage compares it with a message's thumbPath to
     * decide whether a recycled row should show the running animation.
     */
    public String playingPath = "";

    /**
     * Side of the row being played: 5 selects the right-hand voice drawables, 4 the left-hand
     * ones, and any other value leaves the image as it is.
     */
    public int playingSide = 5;
    /**
     * Screen position of the pressed view's top-left corner (raw touch point minus the local
     * point), captured on ACTION_DOWN in bindItemGestures.
     */
    public float touchRawX;
    public float touchRawY;
    public Context context;
    public final ChatSession config;
    /**
     * playVoice releases this player and replaces it on each play, so one player is live at a
     * time.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public boolean playing = false;
    /**
     * Maps a voice URL to its downloaded local path; VoiceDownloadCallback fills it so later taps
     * skip the download.
     */
    public Map<String, String> urlCache = new HashMap<>();
    public ImageView voiceImageView;
    public AnimationDrawable voiceAnimation;

    public PopupWindow popupWindow;

    /**
     * Both registrations lead to stopPlayback; onChatHidden later removes the ActivityTracker
     * listener, but the hub listener stays registered.
     */
    public ChatMessageHelper(Context context) {
        this.context = context;
        config = ChatSdk.getSession();
        EventHub.getInstance(ChatConstants.PLAYBACK_HUB).addListener(context, this);
        ActivityTracker.getInstance().addListener(this);
    }

    /**
     * Static and synchronized, so one debounce covers every instance. Only accepted calls move
     * lastClickTime, so taps at 0, 300 and 600 ms give false, true, false: the 600 ms tap is
     * measured against 0, not 300.
     */
    public static synchronized boolean isRapidClick() {
        long newClickTime = System.currentTimeMillis();
        if (newClickTime - lastClickTime < 500) {
            return true;
        }
        lastClickTime = newClickTime;
        return false;
    }

    /**
     * Fixes the longer side to chat_image_size and lets the other wrap; an 800x600 image fixes
     * width, and a square one counts as portrait and fixes height.
     */
    public void resizeImage(int imageWidth, int imageHeight, ViewGroup.LayoutParams params) {
        if (imageWidth > imageHeight) {
            params.width = (int) context.getResources().getDimension(R.dimen.chat_image_size);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = (int) context.getResources().getDimension(R.dimen.chat_image_size);
        }
    }

    /**
     * The placeholder id doubles as a flag: for the default agent icon with a waiter bitmap in the
     * session, that bitmap is shown and nothing loads. Otherwise iconUrl is preferred, with
     * originIconUrl as fallback.
     */
    public void showAvatar(int side, String originIconUrl, String iconUrl, ImageView avatarView, int placeholderResId) {
        String imageUrl = iconUrl == null ? originIconUrl : iconUrl;
        if (R.drawable.nt_icon_portait_kefu_default == placeholderResId
            && config.waiterIcon != null) {
            avatarView.setImageBitmap(config.waiterIcon);
            return;
        }
        ImageLoader.getInstance(context).loadImageUrl(originIconUrl, imageUrl, avatarView,
                placeholderResId, placeholderResId, side);
    }

    /**
     * Adds blue clickable spans for both match lists. Offsets are searched in rawMessage, not in
     * builder, so rawMessage must match builder's text from index 0. An empty builder makes
     * findLinksInText return null, and then neither list gets spans.
     */
    public final void applyLinks(TextView contentText, SpannableStringBuilder builder, String rawMessage, float offsetStart) {
        List<String> linkList = findLinksInText(contentText, builder.toString());
        List<String> quoteList = findLinks(rawMessage);
        if (linkList == null) {
            return;
        }

        int linkStart = 0;
        int linkEnd = 0;
        for (int i = 0; i < linkList.size(); i++) {
            final String tempLink = linkList.get(i);
            // Searching from the end of the previous match gives repeated links separate ranges:
            // in "a a" the first "a" spans 0-1 and the second 2-3.
            linkStart = rawMessage.indexOf(tempLink, linkEnd);
            linkEnd = linkStart + tempLink.length();
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    Context context = widget.getContext();
                    openLink(context, tempLink);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.BLUE);
                    ds.setUnderlineText(true);
                }
            };

            builder.setSpan(clickableSpan, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The second list is matched separately from the first, so its search restarts at the
        // start of the text.
        linkStart = 0;
        linkEnd = 0;
        for (int i = 0; i < quoteList.size(); i++) {
            final String quote = quoteList.get(i);
            linkStart = rawMessage.indexOf(quote, linkEnd);
            linkEnd = linkStart + quote.length();
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // Opens PhoneNumberDialog with the matched text, using the helper's context
                    // rather than the widget's.
                    new PhoneNumberDialog(context, quote).show();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // super is not called, so these spans are only recoloured, without the
                    // underline that link spans get.
                    ds.setColor(Color.BLUE);
                }
            };
            builder.setSpan(clickableSpan, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Stops any voice clip first so audio does not overlap the video; the player gets both the
     * remote URL and the local path.
     */
    public void openVideo(Context context, String videoUrl, String localPath) {
        stopPlayback();
        Intent intent = new Intent(context, XNVideoPlayer.class);
        intent.putExtra("videourl", videoUrl);
        intent.putExtra("localpath", localPath);
        context.startActivity(intent);
    }

    /**
     * When a cobrowse listener is set, it receives every link and openLink stops there.
     */
    public final boolean handleCustomLink(String rawLink) {
        if (ChatManager.getInstance().cobrowseListener != null) {
            ChatManager.getInstance().cobrowseListener.onLinkClick(rawLink);
            return true;
        }
        return false;
    }

    /**
     * Appends without clearing, so callers clear imageItems first, as setMessages does. Type 12
     * uses filePath when set, else thumbPath. Type 11 rich messages are read as a JSON array, and
     * each "image" entry adds an item keyed by msgID combined with the entry index and cached
     * under picdir as the MD5 of its URL plus ".jpg".
     */
    public final void buildImageList() {
        for (ChatMessage msg : messages) {
            if (msg == null) {
                continue;
            }
            switch (msg.msgType) {
                case 12:
                    String thumbPath = msg.thumbPath;
                    if (!TextUtils.isEmpty(msg.filePath)) {
                        thumbPath = msg.filePath;
                    }

                    MessageFileInfo info = new MessageFileInfo(msg.msgID, thumbPath, msg.sourceUrl);
                    imageItems.add(info);
                    break;
                case 11:
                    if (!msg.isPicText) {
                        break;
                    }

                    String picTextMessage = msg.msgContent;
                    try {
                        JSONArray picArray = new JSONArray(picTextMessage);
                        int imageIndex = 0;
                        for (int j = 0, size = picArray.length(); j < size; j++) {
                            JSONObject obj = picArray.getJSONObject(j);
                            String richType = obj.optString("richType", "");
                            String imageUrl = obj.optString("data", "");
                            imageIndex = j;
                            if (richType.equals("image")) {
                                MessageFileInfo info2 = new MessageFileInfo(msg.msgID + imageIndex, config.picdir + Md5Util.md5(imageUrl) + ".jpg", imageUrl);
                                imageItems.add(info2);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Null arguments and taps within 500 ms of the last accepted one are ignored. Any running clip
     * is stopped, audio focus is requested, and the row's animation starts before the file is
     * checked. A non-empty existing file is played with a fresh player and the state is recorded.
     * A missing or empty file gets its animation reset at once. Any exception stops the animation
     * and restores the idle frame.
     */
    public final void playVoice(int side, String filePath, ImageView imageView) {
        if (imageView == null || filePath == null) {
            return;
        }

        if (isRapidClick()) {
            return;
        }

        stopPlayingVoice(playingSide, 2);
        ScreenUtil.requestMusicFocus(context);

        if (side == 5) {
            imageView.setImageResource(R.drawable.nt_chat_voice_anim_right);
        } else {
            if (side == 4) {
                imageView.setImageResource(R.drawable.nt_chat_voice_anim_left);
            }
        }
        // The cast needs an AnimationDrawable; for a side other than 4 or 5 the view keeps its
        // current drawable, which must already be one.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        voiceAnimation = animationDrawable;
        animationDrawable.start();
        try {
            File file = new File(filePath);
            if (file.exists() && file.length() != 0) {
                // The previous player is released before being replaced, so the helper never holds
                // two.
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(filePath);
                // prepare is synchronous, so a slow local file blocks the caller until it is
                // ready.
                mediaPlayer.prepare();
                mediaPlayer.start();
                playing = true;
                playingPath = filePath;
                voiceImageView = imageView;
                playingSide = side;
                // On natural end the animation stops and the idle frame for the captured side is
                // restored.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (playing) {
                            playing = false;
                        }

                        voiceAnimation.stop();
                        if (side == 5) {
                            voiceImageView.setImageResource(R.drawable.nt_voice_anim_right_3);
                        } else {
                            if (side == 4) {
                                voiceImageView.setImageResource(R.drawable.nt_voice_anim_left_3);
                            }
                        }
                    }
                });
                return;
            }
            // Missing or empty file: reset the playing state right away
            playing = true;
            voiceImageView = imageView;
            playingSide = side;
            stopPlayingVoice(side, 10);
        } catch (Exception e) {
            // Cleanup has its own try so that a failure while resetting the view goes no further.
            try {
                if (voiceAnimation != null) {
                    voiceAnimation.stop();
                }
                if (voiceImageView != null) {
                    if (side == 5) {
                        voiceImageView.setImageResource(R.drawable.nt_voice_anim_right_3);
                    } else if (side == 4) {
                        voiceImageView.setImageResource(R.drawable.nt_voice_anim_left_3);
                    }
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Copies into the existing list instead of keeping the caller's list, then rebuilds the image
     * set from scratch.
     */
    public void setMessages(List<ChatMessage> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        imageItems.clear();
        buildImageList();
    }

    /**
     * Removes the message from ChatManager and the database, gives it a fresh corrected timestamp
     * and sends it again under the same msgID. With no database it stops after the ChatManager
     * removal. Types other than 11 to 14 are not resent.
     */
    public void resendMessage(ChatMessage msg) {
        ChatManager.getInstance().removeMessages(msg.msgID);

        if (ChatDbManager.getInstance().waitForCurrentDb() == null) {
            return;
        }
        ChatDbManager.getInstance().waitForCurrentDb().deleteMessage(msg.msgID);

        msg.msgTime = MessageIds.correctedTimeMillis();

        switch (msg.msgType) {
            case 11:
                // Content containing "notText" is a JSON array; only the first entry's "text" is
                // resent, and on parse failure the content is sent as it is.
                if (msg.msgContent.contains("notText")) {
                    try {
                        msg.msgContent = new JSONArray(msg.msgContent).getJSONObject(0).optString(
                                "text");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ChatManager.getInstance().sendVisitorText(msg.msgContent, msg.msgID, true);
                break;

            case 12:
                ChatManager.getInstance().sendPictureMessage(msg.filePath, msg.thumbPath, 0,
                        msg.msgID);
                break;
            case 13:
                ChatManager.getInstance().sendVoiceMessage(msg.filePath, msg.duration, msg.msgID);
                break;
            case 14:
                ChatManager.getInstance().sendVideoMessage(msg.picPath, msg.videoPath, msg.duration,
                        msg.msgID);
                break;
        }
    }

    /**
     * Returns every match in order; the list is never null and is empty when nothing matches, but
     * input must not be null.
     */
    public final List<String> findLinks(String input) {
        Pattern pattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(input);
        List<String> matchs = new ArrayList<>();
        while (matcher.find()) {
            matchs.add(matcher.group());
        }
        return matchs;
    }

    /**
     * Unlike findLinks, empty or null input returns null, which applyLinks treats as a signal to
     * add no spans.
     */
    public final List<String> findLinksInText(TextView contentText, String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }

        Pattern pattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(input);
        List<String> matchs = new ArrayList<>();
        while (matcher.find()) {
            matchs.add(matcher.group());
        }

        return matchs;
    }

    /**
     * Flattens rich-text JSON into one copyable string, with image entries adding nothing; content
     * that is not JSON is copied as it is. When a video listener is set it gets the raw content
     * and no popup is shown.
     */
    public final void showTextMessagePopup(final ChatMessage convertMessage, final int position,
            final View contentView, final int h) {
        StringBuilder builder = new StringBuilder();
        try {
            JSONArray jsonArray = new JSONArray(convertMessage.msgContent);
            boolean lastContain = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                String rawText = jsonArray.getJSONObject(i).optString("text", "");
                String richType = jsonArray.getJSONObject(i).optString("richType", "");
                boolean contain = EmojiManager.getInstance().containsEmoji(rawText);
                if (richType.equalsIgnoreCase("image")) {
                    rawText = "";
                }
                if (builder.length() != 0 && !contain) {
                    if (!lastContain) {
                        rawText = "" + rawText;
                    }
                }

                builder.append(rawText);
                lastContain = contain;
            }
        } catch (JSONException e) {
            builder.append(convertMessage.msgContent);
            e.printStackTrace();
        }

        // Set before the popup so the click that ends this long press is not taken as a link tap.
        ignoreLinkClick = true;

        if (ChatManager.getInstance().videoListener != null) {
            ChatManager.getInstance().videoListener.onMessageLongClick(
                    position, convertMessage.msgContent);
            return;
        }

        showCopyPopup(this.context, contentView, "".toString(),
            builder.toString(),
                position, h, touchRawX, touchRawY, convertMessage);
    }

    /**
     * Parse errors go to the caller; bindTextMessage catches them. Text equal to the
     * outdated-message string is shown as it is. Otherwise each entry starts a new line unless it
     * or the previous entry has an emoji, and each segment ends with a space: ["hi","there"] gives
     * "hi \nthere ".
     */
    public final void bindRichText(TextView contentText, String input) throws JSONException {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String tempText = UnicodeEscapes.decodeEmojiEscapes(input);

        if (tempText != null
            && tempText.equals(this.context.getResources().getString(R.string.xn_sdk_msgoutdate))) {
            builder.append(tempText);
        } else {
            JSONArray jsonArray = new JSONArray(tempText);
            boolean lastContain = false;

            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String rawText = obj.optString("text");
                int spanSize = obj.optInt("textSize");
                String style = obj.optString("textStyles", "");
                boolean contain = EmojiManager.getInstance().containsEmoji(rawText);
                if (builder.length() != 0 && !contain && !lastContain) {
                    rawText = "\n" + rawText;
                }

                // Styles and links are applied to each segment alone, so their offsets count from
                // the segment's start, including any leading newline.
                SpannableStringBuilder spannable = new SpannableStringBuilder(rawText + " ");

                contentText.setVisibility(View.VISIBLE);
                applyTextStyles(spannable, spanSize, style);
                applyLinks(contentText, spannable, rawText, spanSize);
                builder.append(spannable);
                lastContain = contain;
            }
        }
        // Emoji replacement runs last, over the whole text, after all spans are set.
        contentText.setText(EmojiManager.getInstance().replaceEmojis(this.context, builder));
    }

    /**
     * style is a JSON array of {style, offset, length}. A "#" value is a colour, and a short one
     * is expanded from shorthand: "#f0a" becomes "#ff00aa". BOLD, ITALIC and UNDERLINE add
     * matching spans. A non-zero spanSize adds a size span in dip from offset. A bad colour or
     * range ends the loop, and earlier spans stay.
     */
    public final void applyTextStyles(SpannableStringBuilder spannable, int spanSize, String style) {
        if (!TextUtils.isEmpty(style)) {
            try {
                JSONArray tempArray = new JSONArray(style);
                if (tempArray.length() != 0) {
                    for (int i = 0; i < tempArray.length(); i++) {
                        JSONObject obj = tempArray.getJSONObject(i);
                        String colorKey = obj.optString("style");
                        int objStart = obj.optInt("offset");
                        int objLength = obj.optInt("length");
                        int size = spannable.length();
                        if (!TextUtils.isEmpty(colorKey) && colorKey.startsWith("#")) {
                            if (colorKey.length() < 6) {
                                char temp1 = colorKey.charAt(1);
                                char temp2 = colorKey.charAt(2);
                                char temp3 = colorKey.charAt(3);

                                colorKey =
                                    "#" + temp1 + temp1 + temp2 + temp2 + temp3 + temp3;
                            }
                            spannable.setSpan(
                                    new ForegroundColorSpan(Color.parseColor(colorKey)), objStart,
                                    objStart + objLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        if (!TextUtils.isEmpty(colorKey) && colorKey.equals("BOLD")) {
                            spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                                    objStart, objStart + objLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        if (!TextUtils.isEmpty(colorKey) && colorKey.equals("ITALIC")) {
                            spannable.setSpan(
                                    new StyleSpan(android.graphics.Typeface.ITALIC), objStart,
                                    objStart + objLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        if (!TextUtils.isEmpty(colorKey) && colorKey.equals("UNDERLINE")) {
                            spannable.setSpan(new UnderlineSpan(), objStart,
                                    objLength + objStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        if (spanSize != 0) {
                            try {
                                spannable.setSpan(new AbsoluteSizeSpan(
                                        spanSize, true),
                                        objStart, objStart + size,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If the content contains "text", the first JSON entry's "text" is used, defaulting to the
     * whole input. Emoji escapes are decoded before links are found, so the span offsets match the
     * shown text. Any failure is swallowed, and the view may keep its previous text.
     */
    public final void bindPlainText(TextView contentText, String input) {
        try {
            contentText.setVisibility(View.VISIBLE);

            String tempText = input;
            if (input.contains("text")) {
                // Text that only mentions "text" is not JSON; it is shown as it is.
                try {
                    tempText = new JSONArray(input).getJSONObject(0).optString("text", input);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            tempText = UnicodeEscapes.decodeEmojiEscapes(tempText);
            SpannableStringBuilder builder = new SpannableStringBuilder(tempText);
            applyLinks(contentText, builder, tempText, 0);
            contentText.setText(
                    EmojiManager.getInstance().replaceEmojis(this.context, builder));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showVisitorPortrait(ImageView imageView) {
        // requireNonNull throws when there is no session; without a portrait bitmap the view keeps
        // whatever it showed.
        if (Objects.requireNonNull(ChatSdk.getSession()).vistorPortrait != null) {
           imageView.setImageBitmap(
                    ChatSdk.getSession().vistorPortrait);
        }
    }

    /**
     * Caps the duration at 60 on the message itself. A zero duration shows no label but is sized
     * as 6 seconds. The width in dp is duration/60 of 40% of the screen width, plus 60. On a 360
     * dp screen, 30 s gives 30/60 x 144 + 60 = 132 dp with the label "30.0''".
     */
    public void bindVoiceLength(RelativeLayout voiceRelativeLayout, TextView voiceLengthView,
            ChatMessage convertMessage) {
        if (voiceRelativeLayout == null || voiceLengthView == null
            || convertMessage == null) {
            return;
        }

        /**
         * 录音时音频长度最大为60秒
         */
        ViewGroup.LayoutParams layoutParams = voiceRelativeLayout.getLayoutParams();
        if (convertMessage.duration > 60f) {
            convertMessage.duration = 60f;
        }
        if (convertMessage.duration == 0){
            voiceLengthView.setText("");
        } else{
            voiceLengthView.setText(convertMessage.duration + "''");
        }

        float duration = convertMessage.duration == 0 ? 6f : convertMessage.duration;
        int width = (int) (duration / 60 * (ScreenUtil.pxToDp(context,
                ScreenUtil.getScreenSize(context)[0]) * 8f / 20f));
        width += 60;
        layoutParams.width = ScreenUtil.dpToPx(context, width);
        voiceRelativeLayout.setLayoutParams(layoutParams);
    }

    /**
     * Side 0 casts to LeftTextHolder and any other side to RightTextHolder; side 1 is bound as
     * plain text and every other side as rich text. The casts come before the try, so a holder of
     * the wrong type throws to the caller.
     */
    public void bindTextMessage(final BaseHolder holder, final ChatMessage convertMessage, int side) {
        if (holder == null || convertMessage == null || TextUtils.isEmpty(convertMessage.msgContent)) {
            return;
        }

        final TextView contentText;

        if (side == 0) {
            contentText = ((LeftTextHolder) holder).contentText;
        } else {
            contentText = ((RightTextHolder) holder).contentText;
        }

        String input = convertMessage.msgContent;
        try {
            if (side == 1) {
                bindPlainText(contentText, input);
            } else {
                bindRichText(contentText, input);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The gallery gets the full image set and opens at this message's ID.
     */
    public void bindImageClick(ImageView imageView, ChatMessage convertMessage) {
        if (imageView == null || convertMessage == null) {
            return;
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPictureListActivity.startActivity(imageView, context, getImageItems(),
                        convertMessage.msgID);
            }
        });
    }

    /**
     * Dismisses any earlier popup. For positions 0 and 1 the popup is centred on the bubble minus
     * half the arrow width; other positions use x 0. If the bubble's top, less 56 dp, is at least
     * 75 dp down, the popup goes above it with the up layout. Otherwise it uses the bottom layout
     * at 115 dp (75 + 40). At density 2 with Y 300 px, 300 - 112 = 188 >= 150, so it shows above
     * at 188 px.
     */
    public final void showCopyPopup(Context context, View messageLayout, final String recordBody, final String text,
            int position, int h, float X, float Y, final ChatMessage convertMessage) {
        int width, height, winX = 0;
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            /**
             * 显示在头像下方的PopupWindow layout
             */
            View layout = inflater.inflate(R.layout.nt_popupwindow_copy_bottom,
                    null);
            /**
             * 显示在头像上方的PopupWindow layout
             */
            View layout2 = inflater.inflate(R.layout.nt_popupwindow_copy_up,
                    null);
            if (popupWindow != null) {
                popupWindow.dismiss();
            }

            int popHeight = ScreenUtil.dipToPx(context, 56);
            int arrowWidth = ScreenUtil.dipToPx(context, 36);
            int popY = 0;

            boolean isTop;
            if (position == 0) {
                winX = (int) (X - arrowWidth / 2 + messageLayout.getWidth() / 2);

            } else if (position == 1) {
                winX = (int) (X - arrowWidth / 2 + messageLayout.getWidth() / 2);
            }

            popY = (int) (Y - popHeight);
            isTop = popY >= ScreenUtil.dipToPx(context, 75);

            View popUpView = isTop ? layout2 : layout;
            if (isTop) {
                popY = (int) (Y - popHeight);

            } else {
                if (popY < ScreenUtil.dipToPx(context, 75)) {
                    popY = ScreenUtil.dipToPx(context, 75);
                } else {
                    popY = (int) Y;
                }
                popY += ScreenUtil.dipToPx(context, 40);
            }

            width = ViewGroup.LayoutParams.WRAP_CONTENT;
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
            popupWindow = new PopupWindow(popUpView, width, height);
            /**
             * 点击PopupWindow外面后关闭
             */
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            // A background drawable is set so touches outside the window dismiss it.
            popupWindow.setBackgroundDrawable(
                    new BitmapDrawable());
            popupWindow.showAtLocation(messageLayout, Gravity.TOP | Gravity.LEFT, winX, popY);
            TextView copyText = (TextView) popUpView.findViewById(R.id.tv_copy);
            TextView forwardText = (TextView) popUpView.findViewById(R.id.tv_recall);
            View lineView = popUpView.findViewById(R.id.view_line);
            if (ChatSdk.logLevel == 1) {
                forwardText.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            } else {
                forwardText.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            }

            // Copies the trimmed text to the clipboard and closes the popup; with empty text the
            // popup stays open.
            copyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(text)) {
                        final SpannableStringBuilder style = new SpannableStringBuilder(
                                text);
                        style.setSpan(
                                new ForegroundColorSpan(R.color.xn_red), 0,
                                text.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ClipboardManager clipboard = (ClipboardManager) context.getApplicationContext().getApplicationContext().getSystemService(
                                Context.CLIPBOARD_SERVICE);
                        clipboard.setText(
                                text.trim());

                        popupWindow.dismiss();
                    }
                }
            });
            forwardText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards by conversation and message ID through ChatManager.
                    ChatManager.getInstance().forwardMessage(convertMessage.converID, convertMessage.msgID);
                    popupWindow.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows are recycled, so the icon is reset on every bind. A row not matching playingPath gets
     * the idle frame. The playing row gets its animation restarted and becomes the helper's target
     * view, so a stop or completion resets the row on screen. The tag carries the message to
     * VoiceClickListener.
     */
    public void bindVoiceMessage(int side, RelativeLayout voiceRelativeLayout, ImageView voiceImageView, ChatMessage convertMessage, int position) {
        if (voiceRelativeLayout == null || voiceImageView == null
            || convertMessage == null) {
            return;
        }
        String thumbUrl = convertMessage.thumbUrl;
        String thumbPath = convertMessage.msgContent;
        if (thumbUrl != null && thumbUrl.trim().length() != 0) {
            thumbPath = config.audiodir + thumbPath;
        } else {
            thumbPath = convertMessage.thumbPath;
        }
        if (!playingPath.equals(convertMessage.thumbPath)) {
            if (side == 5) {
                voiceImageView.setImageResource(
                        R.drawable.nt_voice_anim_right_3);
            } else {
                if (side == 4) {
                    voiceImageView.setImageResource(
                            R.drawable.nt_voice_anim_left_3);
                }
            }
        } else if (playing) {
            if (side == 5) {
                voiceImageView.setImageResource(
                        R.drawable.nt_chat_voice_anim_right);
            } else if (side == 4) {
                voiceImageView.setImageResource(
                        R.drawable.nt_chat_voice_anim_left);
            }
            AnimationDrawable animationDrawable = (AnimationDrawable) voiceImageView.getDrawable();
            animationDrawable.start();
            voiceAnimation = animationDrawable;
            this.voiceImageView = voiceImageView;
        }

        voiceRelativeLayout.setTag(convertMessage);
        VoiceClickListener clickListener =
                new VoiceClickListener(this, position, side, voiceImageView);
        voiceRelativeLayout.setOnClickListener(clickListener);
    }

    /**
     * Status 0 shows the spinner (only when logLevel is 1) and hides the retry view. Status 1
     * hides both. Status 2 shows the retry view. Other values change nothing.
     */
    public void bindSendStatus(final ChatMessage convertMessage, ProgressBar sendingProgressBar, final View sendSuccessView) {
        if (convertMessage == null || sendingProgressBar == null
            || sendSuccessView == null) {
            return;
        }

        switch (convertMessage.sendStatus) {
            case 0:
                if (ChatSdk.logLevel == 1) {
                    sendingProgressBar.setVisibility(View.VISIBLE);
                }
                sendSuccessView.setVisibility(View.GONE);
                break;
            case 1:
                if (ChatSdk.logLevel == 1) {
                    sendingProgressBar.setVisibility(View.GONE);
                }
                sendSuccessView.setVisibility(View.GONE);
                break;
            case 2:
                if (ChatSdk.logLevel == 1) {
                    sendingProgressBar.setVisibility(View.GONE);
                }
                sendSuccessView.setVisibility(View.VISIBLE);
                // Dispatches events 1000 and 1006 with the message ID, resends, hides the retry
                // view and posts a BusEvent with code 12 to the scheduler.
                sendSuccessView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventHub.getInstance(ChatConstants.MESSAGE_HUB).dispatch(
                                1000, convertMessage.msgID);
                        EventHub.getInstance(ChatConstants.MESSAGE_HUB).dispatch(
                                1006, convertMessage.msgID);
                        resendMessage(convertMessage);
                        v.setVisibility(View.GONE);
                        TaskScheduler.getInstance().post(new BusEvent(), 12); // 重新发送一条消息==>消息调度器
                    }
                });
                break;
        }
    }

    /**
     * Uses the recorded playingSide so the right drawable is restored.
     */
    public void stopPlayback() {
        stopPlayingVoice(playingSide, 1);
    }

    /**
     * Does nothing unless playing is set. It relies on voiceAnimation and voiceImageView being
     * set; playVoice and bindVoiceMessage set both whenever playing can become true. Only sides 5
     * and 4 get an idle frame.
     */
    public final void stopPlayingVoice(int side, int reason) {
        if (!playing) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        playing = false;
        voiceAnimation.stop();

        if (side == 5) {
            voiceImageView.setImageResource(R.drawable.nt_voice_anim_right_3);
        } else if (side == 4) {
            voiceImageView.setImageResource(R.drawable.nt_voice_anim_left_3);
        }
    }

    /**
     * Empty links are ignored, and the flag set by a long press swallows one click. A cobrowse
     * handler takes priority. Links passing the test are sent to any app that can view them,
     * tagged with this package as the browser application id; when no app resolves, nothing
     * happens. Other links open in XNExplorerActivity, except "/video/?siteid=" links when
     * logLevel is 1.
     */
    public void openLink(Context context, String tempLink) {
        if (TextUtils.isEmpty(tempLink)) {
            return;
        }

        if (ignoreLinkClick) {
            ignoreLinkClick = false;
            return;
        }

        if (handleCustomLink(tempLink)) {
            return;
        }

        if (!URLUtil.isNetworkUrl(tempLink.toLowerCase())
            && !tempLink.toLowerCase().contains(
            "") && !tempLink.contains("")) {
            Uri uri = Uri.parse(tempLink);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return;
            }

            intent.putExtra("com.android.browser.application_id",
                    context.getPackageName());
            context.startActivity(intent);
        } else {
            if (ChatSdk.logLevel == 1 && tempLink.contains("/video/?siteid=")) {
                return;
            }
            Intent intent = new Intent(context, XNExplorerActivity.class);
            intent.putExtra("urlintextmsg", tempLink);
            context.startActivity(intent);
        }
    }

    @Override
    public void onChatShown() {

    }

    @Override
    public void onChatHidden() {
        stopPlayback();
        ActivityTracker.getInstance().removeListener(this);
    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onBackground() {
        stopPlayback();
    }

    /**
     * title must be a millisecond timestamp string, or parseLong throws. A null or empty list or a
     * negative index returns null. Index 0 is compared with itself, so its gap is zero and it is
     * shown. Outside the first row of the last page, a header is hidden when the gap is under a
     * minute or the previous time is 0, but a gap of exactly zero still shows. Today's times drop
     * the "MM-dd " prefix and show only HH:mm.
     */
    @SuppressLint("SimpleDateFormat") public final String formatTimeHeader(String title, int index, List<ChatMessage> chatMsgList) {

        if (chatMsgList == null) {
            return null;
        }

        if (chatMsgList.size() == 0 || index < 0) {
            return null;
        }

        ChatMessage prevMessage = index != 0
            ? chatMsgList.get(index - 1) : chatMsgList.get(0);
        long prevTime = 0;
        if (prevMessage != null) {
            prevTime = prevMessage.msgTime;
        }
        long currentTime = Long.parseLong(title);

        /**
         * 如果时间间隔小于1分钟不显示
         */
        if (index != getHistoryStartIndex()) {
            if (prevTime == 0
                || currentTime - prevTime < 60 * 1000) {
                if (currentTime - prevTime == 0) {
                } else {
                    return null;
                }
            }
        }

        Long time = Long.parseLong(title);
        String timestamp = new SimpleDateFormat("MM-dd HH:mm").format(new Date(time.longValue()));
        // The first six characters, "MM-dd ", are compared with the current time's to detect a
        // timestamp from today.
        String last = timestamp.substring(0, 6);

        try {
            String now = ScreenUtil.currentTimestamp();
            String nowDate = new SimpleDateFormat("MM-dd HH:mm").format(new Date(Long.parseLong(now)));
            String current = nowDate.substring(0, 6);
            if (last.equals(current)) {
                timestamp = new SimpleDateFormat("HH:mm").format(new Date(time.longValue()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timestamp;
    }

    @Override
    public void onNext(int eventType, Object... args) {
        stopPlayback();
    }

    /**
     * Goes negative when there are fewer messages than pageSize, e.g. 5 gives -15, which matches
     * no row.
     */
    public final int getHistoryStartIndex() {
        if (messages != null) {
            return messages.size() - pageSize;
        }

        return 0;
    }

    public LinkedHashSet<MessageFileInfo> getImageItems() {
        return imageItems;
    }

    /**
     * Each bind replaces the list's single scroll listener. An active scroll dismisses the copy
     * popup. A long press opens it for this message and consumes the event. The touch listener
     * only records the bubble origin on ACTION_DOWN and returns false, so click and long-click
     * still fire.
     */
    public void bindItemGestures(NListView listView, View contentView, int type, int h, final ChatMessage convertMessage) {
        if (contentView == null) {
            return;
        }

        final int position = type;
        final int h44 = h;
        listView.setOnScollListener(new NListView.ScrollStateListener() {
            @Override
            public void onTouchDown() {

            }

            @Override
            public void onScrollActiveChanged(boolean isActived) {
                if (popupWindow != null &&
                    popupWindow.isShowing() && isActived) {
                    popupWindow.dismiss();
                }
            }
        });
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
               showTextMessagePopup(convertMessage, position, contentView, h44);
                return true;
            }
        });
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchRawY = event.getRawY() - event.getY();
                    touchRawX = event.getRawX() - event.getX();
                }
                return false;
            }
        });
    }

    /**
     * Indexes the helper's messages field, so position must refer to the same list given to
     * setMessages.
     */
    public void bindTimeHeader(TextView timeText, ChatMessage convertMessage, int position) {
        if (timeText == null || convertMessage == null) {
            return;
        }
        String chatTime = "" + convertMessage.msgTime;
        String time = formatTimeHeader(chatTime, position, messages);
        if (time != null && time.trim().length() != 0) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(time);
        } else {
            timeText.setVisibility(View.GONE);
        }
    }
}
