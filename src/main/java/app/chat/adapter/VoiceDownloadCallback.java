/*
 * Runs when AudioDownloader finishes: starts the row's animation, caches the URL-to-path mapping
 * in the helper, then plays the file through playVoice, which still applies its 500 ms debounce.
 */
package app.chat.adapter;

import android.graphics.drawable.AnimationDrawable;

import app.voice.AudioDownloader;

import com.lorrolor.xnchatui.R;

public class VoiceDownloadCallback implements AudioDownloader.DownloadCallback {
    public final VoiceClickListener listener;
    public final String thumbUrl;

    public VoiceDownloadCallback(VoiceClickListener listener, String thumbUrl) {
        this.listener = listener;
        this.thumbUrl = thumbUrl;
    }

    @Override public void onDownloaded(String filePath) {
        if (listener.side == 5) {
            listener.voiceView.setImageResource(R.drawable.nt_chat_voice_anim_right);
        } else {
            if (listener.side == 4) {
                listener.voiceView.setImageResource(R.drawable.nt_chat_voice_anim_left);
            }
        }
        AnimationDrawable voiceAnimation = (AnimationDrawable) listener.voiceView.getDrawable();
        voiceAnimation.start();
        // Caching lets the next tap on this message play from the map without downloading again.
        listener.helper.urlCache.put(thumbUrl, filePath);
        listener.helper.playVoice(listener.side, filePath, listener.voiceView);
    }
}
