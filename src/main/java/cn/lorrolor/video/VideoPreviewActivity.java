/*
 * Previews a recorded video before it is sent in chat. Each resume shows a still frame: the cached
 * bitmap, the image at the shared firstImgPath, or a frame taken from the file named by the "path"
 * intent extra, which is then saved as a JPEG. Tapping play hides the still and starts playback,
 * and a Timer posts a message every 100 ms that the main-thread handler turns into progress-bar
 * and elapsed-time updates. Pausing the activity cancels that timer and reloads the video. Done
 * sends the image path and video path through ChatManager and finishes with result 111, while
 * cancel finishes with 222.
 */
package cn.lorrolor.video;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import app.chat.ChatSdk;

import com.lorrolor.xnchatui.R;

import image.ImageUtils;

import chat.ui.ChatManager;

import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import logging.Logger;

public class VideoPreviewActivity extends Activity implements
        OnClickListener {
    private VideoView videoView;
    private Button doneButton;
    private Button cancelButton;
    /**
     * Static, so the value is shared by every instance and outlives this activity; it is written
     * after a frame is saved and read both as a fallback image and when the video is sent.
     */
    public static String firstImgPath = null;
    private RelativeLayout bottomLayout;
    private Button playButton;
    private ImageView imageView;
    private TextView countDownText;
    private File videoFile;
    private int countSeconds;
    private String videoPath;
    /**
     * Holds the last extracted frame so a later resume can show it before the file is read again.
     */
    private Bitmap frameBitmap;
    private ProgressBar progressBar;
    private Timer timer;

    private void initViews() {
        videoView = (VideoView) findViewById(R.id.vv_show);
        imageView = (ImageView) findViewById(R.id.iv_show);
        doneButton = (Button) findViewById(R.id.btn_done);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom_root);
        playButton = (Button) findViewById(R.id.btn_play);
        countDownText = (TextView) findViewById(R.id.tv_count_down);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
    }

    /**
     * Called from every onResume, so the frame is pulled and a new JPEG is written on each resume
     * while the video file is non-empty.
     */
    private void loadFirstFrame() {
        imageView.setVisibility(View.VISIBLE);
        try {
            if (frameBitmap != null) {
                imageView.setImageBitmap(frameBitmap);
            } else {
                // Only reached on the first resume; the image may come from an earlier preview
                // because firstImgPath is static.
                Bitmap bitmap = BitmapFactory.decodeFile(firstImgPath);
                if(bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
            Intent intent = getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // A missing extra yields "", and File("").length() is 0, so frame extraction
                    // is skipped below.
                    videoPath = extras.getString("path", "");
                    videoFile = new File(videoPath);
                }
            }
            // File.length() returns 0 for a missing file as well as an empty one, so both cases
            // skip extraction.
            if (null != videoFile && videoFile.length() != 0) {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                try {
                    media.setDataSource(videoPath);
                    frameBitmap = media.getFrameAtTime();
                } finally {
                    media.release();
                }
                if (frameBitmap != null) {
                    imageView.setImageBitmap(frameBitmap);
                    // The timestamp in the name gives each saved frame its own file.
                    firstImgPath = ImageUtils.saveCompressedJpeg(frameBitmap, System.currentTimeMillis() + "v.jpg");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupLayout() {
        doneButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        videoView.setOnClickListener(this);
        countDownText.setText("00:00");
        int widthPixels = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        // A 4:3 portrait area from the screen width, for example 1080 px wide gives 1440 px high;
        // the image view shares the same params so the still frame covers the video exactly.
        viewParams.height = (widthPixels * 4) / 3;
        videoView.setLayoutParams(viewParams);
        imageView.setLayoutParams(viewParams);
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomLayout
                .getLayoutParams();
        // Integer division runs first, so 1080 gives 360 * 2 = 720 and 1081 also gives 720.
        bottomParams.height = (widthPixels / 3) * 2;
        bottomLayout.setLayoutParams(bottomParams);
    }

    private void startPlayback() {
        // 播放本地视频
        try {
            countDownText.setText("00:00");
            progressBar.setProgress(0);
            if (videoView != null && !TextUtils.isEmpty(videoPath)) {
                videoView.setVideoPath(videoPath);
                videoView.start();
                videoView.requestFocus();
                videoView.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (!videoView.isPlaying()) {
                            playButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            countSeconds = 0;
            // Any earlier timer is cancelled so repeated play taps do not leave several timers
            // posting at once.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            // 视频的播放的进度，每隔100ms发一次消息，处理进度条
            timer = new Timer();
            // The TimerTask runs on a background thread, so it only posts message 110 and leaves
            // all view changes to the handler on the main thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(110);
                }
            }, 0, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 110:
                    // Adding 1000 before the integer division means any positive duration gives at
                    // least 1; the value is only used to test whether a duration is known.
                    int duration = (videoView.getDuration() + 1000) / 1000;
                    // Adding 1500 before dividing makes the count start at 1, for example 0 ms
                    // gives 1 and 2600 ms gives 4.
                    countSeconds = (videoView.getCurrentPosition() + 1500) / 1000;
                    progressBar.setMax(videoView.getDuration());
                    progressBar.setProgress(videoView.getCurrentPosition());
                    // Below 8 the count is shown as is; from 8 on, one is subtracted and the value
                    // is zero-padded, for example 8 shows "00:07" and 12 shows "00:11".
                    if (countSeconds < 8) {
                        countDownText.setText("00:0" + countSeconds);
                    } else {
                        countDownText.setText(String.format(Locale.US, "00:%02d", countSeconds - 1));
                    }
                    // Once playback has stopped with a known duration, the bar is filled and the
                    // timer is cancelled; the field keeps the cancelled timer until the next start
                    // replaces it.
                    if (!videoView.isPlaying()) {
                        if (duration > 0) {
                            progressBar.setProgress(videoView.getDuration());
                            if (timer != null) {
                                timer.cancel();
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Runs from onPause: it clears the display, reloads the video path without starting playback,
     * shows the play button and stops the timer.
     */
    private void pausePlayback() {
        try {
            countDownText.setText("00:00");
            progressBar.setProgress(0);
            if (videoView != null && !TextUtils.isEmpty(videoPath)) {
                videoView.setVideoPath(videoPath);
            }
            playButton.setVisibility(View.VISIBLE);
            countSeconds = 0;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_done) {
            Logger.tag("视频").log(
                    "视频,firstImg=" + firstImgPath + "，path="
                            + firstImgPath);
            ChatManager.getInstance().sendVideoFile(
                    firstImgPath, videoPath, 0.0F);
            setResult(111);
            finish();
        } else if (v.getId() == R.id.btn_play) {
            playButton.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            startPlayback();
        } else if (v.getId() == R.id.btn_cancel) {
            setResult(222);
            finish();
        } else if (v.getId() == R.id.vv_show) {
            if (null != videoView) {
                videoView.stopPlayback();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != videoView) {
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nt_activity_video_attestation_upload);
        initViews();
        setupLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The application context is stored in ChatSdk before the activity closes itself on any
        // configuration change.
        ChatSdk.appContext = getApplicationContext();
        this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Frame loading happens here instead of in onCreate, so the still frame is shown again
        // after every pause.
        loadFirstFrame();
    }
}
