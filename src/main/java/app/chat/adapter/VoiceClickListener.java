/*
 * Handles taps on a voice row. A tap on the row already playing stops it. Otherwise it plays the
 * first of filePath, thumbPath or a cached download that exists, and if none does it stops current
 * audio and downloads the clip, with VoiceDownloadCallback playing the result. The message comes
 * from the view tag set in bindVoiceMessage.
 */
package app.chat.adapter;

import android.view.View;
import android.widget.ImageView;

import message.ChatMessage;
import ui.phone.EventHub;
import constant.ChatConstants;

import app.voice.AudioDownloader;

import java.io.File;

import logging.Logger;

public class VoiceClickListener implements View.OnClickListener {
    public final ChatMessageHelper helper;
    public final int position;
    public final int side;
    public final ImageView voiceView;

    public VoiceClickListener(ChatMessageHelper helper, int position, int side, ImageView voiceImageView) {
        this.helper = helper;
        this.position = position;
        this.side = side;
        voiceView = voiceImageView;
    }

    @Override
    public void onClick(View v) {
        EventHub.getInstance(ChatConstants.VOICE_CLICK).dispatch(ChatConstants.VOICE_CLICK);
        // A tap on the row already playing stops playback instead of restarting it.
        if (helper.playing && helper.playingPosition == position) {
            helper.stopPlayingVoice(side, 3);
        } else {
            ChatMessage chatVoiceMsg = (ChatMessage) v.getTag();
            Logger.forTag("").log("chatVoiceMsg=" + chatVoiceMsg);
            String thumbUrl = chatVoiceMsg.thumbUrl;
            String thumbPath = chatVoiceMsg.msgContent;
            // Recorded before playback starts, so a later tap on this row is treated as a stop
            // only while playing is true.
            helper.playingPosition = position;
            String filePath = chatVoiceMsg.filePath;
            if (filePath != null && filePath.trim().length() != 0 && new File(chatVoiceMsg.filePath).exists()) {
                helper.playVoice(side, chatVoiceMsg.filePath, voiceView);
            } else if (chatVoiceMsg.thumbPath != null && chatVoiceMsg.thumbPath.trim()
                .length() != 0 && new File(chatVoiceMsg.thumbPath).exists()) {
                helper.playVoice(side, chatVoiceMsg.thumbPath, voiceView);
            } else {
                if (helper.urlCache.containsKey(thumbUrl)) {
                    helper.playVoice(side, helper.urlCache.get(thumbUrl), voiceView);
                } else {
                    // Current audio stops before the download, which is sent the URL and
                    // msgContent as the target.
                    helper.stopPlayingVoice(helper.playingSide, 4);
                    AudioDownloader downloader = new AudioDownloader(
                        new VoiceDownloadCallback(this, thumbUrl));
                    downloader.execute(thumbUrl, thumbPath);
                }
            }
        }
    }
}
