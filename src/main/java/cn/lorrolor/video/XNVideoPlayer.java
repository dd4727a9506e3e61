/*
 * Plays a chat video full screen from the "videourl" and "localpath" intent extras. A non-empty
 * local file is played directly; otherwise the video is downloaded with VideoFetchTask to the
 * local path, which is built from the session's video directory and an MD5 of the URL when no path
 * is given. Once the player is prepared, a CountdownScheduler ticks and feeds a progress bar and a
 * seconds label, both kept in units of milliseconds divided by progressSteps. Taps toggle play and
 * pause and pass the state to the scheduler. A long press pauses and opens a bottom dialog whose
 * save button reports the local path.
 */
package cn.lorrolor.video;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import app.chat.ChatSdk;
import app.chat.ChatSession;

import cn.lorrolor.base.NBaseActivity;

import com.lorrolor.xnchatui.R;

import download.VideoFetchTask;

import java.io.File;

import app.util.CountdownScheduler;
import app.util.Md5Util;
import app.util.ToastManager;

public class XNVideoPlayer extends NBaseActivity {

    private String videoUrl;
    private String localPath;
    private VideoView videoView;
    private int duration;
    private boolean paused = false;
    private Dialog dialog;
    /**
     * Divisor that turns milliseconds into progress-bar units, for example 10000 ms becomes 500;
     * it is also the first argument to the scheduler.
     */
    private int progressSteps = 20;
    private View dialogView;
    private ProgressBar progressBar;
    private TextView timeText;
    private Button playButton;

    /**
     * Set once a playable file is known; onResume only seeks when it is true.
     */
    private boolean localReady = false;
    /**
     * 倒计时工具类（提供倒计时功能）
     */
    private CountdownScheduler playController;
    /**
     * Toast 工具类
     */
    private ToastManager toastHelper;

    @Override
    public int getLayoutId() {
        return R.layout.nt_activity_videoplayer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras both fields stay null, which TextUtils.isEmpty treats the same as empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            videoUrl = extras.getString("videourl", "");
            localPath = extras.getString("localpath", "");
        }
        initViews();
        initDialog();
        if (!TextUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            // A missing or empty file has length 0, so the video is downloaded again when a URL is
            // present.
            if (file.length() != 0) {
                localReady = true;
                playLocalVideo();
            } else {
                if (!TextUtils.isEmpty(videoUrl)) {
                    fetchRemoteVideo();
                }
            }
        } else {
            if (!TextUtils.isEmpty(videoUrl)) {
                ChatSession appInfo = ChatSdk.getSession();
                if(appInfo != null) {
                    // Hashing the URL gives the same file name for the same video every time; with
                    // no session, nothing is loaded.
                    localPath = appInfo.videodir + Md5Util.md5(videoUrl) + ".mp4";
                    fetchRemoteVideo();
                }
            }
        }
    }

    /**
     * 保存视频弹框
     */
    private void initDialog() {
        dialogView = LayoutInflater.from(this).inflate(R.layout.nt_dialog_palyer, null);
        dialog = new Dialog(this, R.style.XNFullDialog);
        Window win;
        win = dialog.getWindow();
        // If the dialog has no window, the save and cancel buttons are never given listeners.
        if (win == null) {
            return;
        }
        win.setGravity(Gravity.BOTTOM);
        win.getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        Button save = (Button) dialogView.findViewById(R.id.save);
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(localPath);
                if (file.exists()) {
                    // The toast only appears if the downloaded file exists, but the dialog is
                    // closed either way.
                    toastHelper.showToast(context.getResources().getString(R.string.xn_tt_savepicture_remind) + localPath, XNVideoPlayer.this);
                }
                dialog.cancel();
            }
        });
        Button cancel = (Button) dialogView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * 初始化监听事件、布局
     */
    private void initViews() {
        toastHelper = new ToastManager();
        playController = new CountdownScheduler();
        // 视频播放控件
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.videoplay_layout);
        timeText = (TextView) findViewById(R.id.vp_time);
        videoView = (VideoView) findViewById(R.id.vv_videoplayer);
        ImageView back = (ImageView) findViewById(R.id.vp_back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.stopPlayback();
                finish();
            }
        });
        playButton = (Button) findViewById(R.id.btn_play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });

        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Sets the full-scale value, duration / 20, before the scheduler restarts and the
                // video starts again, so playback loops.
                progressBar.setProgress(duration / progressSteps);
                stopProgressTracking();
                videoView.start();
            }
        });
        videoView.setOnInfoListener(new OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer arg0, int arg1, int arg2) {
                // Returning true marks every info event as handled.
                return true;
            }
        });

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        layout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Forcing paused to false first makes the toggle always end in the paused state.
                // Returning true consumes the long press, so no click toggle follows it.
                paused = false;
                togglePlayback();
                dialog.show();
                dialog.setContentView(dialogView);
                return true;
            }
        });

        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                duration = mp.getDuration();
                // The max is 90 percent of the full scale, with integer division: 10000 ms gives
                // 500 - 50 = 450.
                progressBar.setMax(duration / progressSteps - duration / progressSteps / 10);
                // Ticking starts only once the duration is known, both for local files and for
                // downloaded ones.
                updateProgress();

            }
        });
    }

    /**
     * 获取远程视频，保存到本地
     */
    private void fetchRemoteVideo() {
        //获取视频远程下载地址，保存到本地，返回值为本地地址
        VideoFetchTask fileFetchTask = new VideoFetchTask(localPath, new VideoFetchTask.ResultCallback() {
            @Override
            public void onResult(String s) {
                // An empty result counts as a failed download; otherwise the returned path is
                // played and later resumes may seek.
                if (TextUtils.isEmpty(s)) {
                    localReady = false;
                } else {
                    videoView.setVideoPath(s);
                    videoView.start();
                    videoView.requestFocus();
                    localReady = true;
                }
            }
        });
        fileFetchTask.execute(videoUrl);
    }

    /**
     * 播放本地视频
     */
    private void playLocalVideo() {
        File file = new File(localPath);
        // Playback starts right away; the prepared listener then sets the duration and starts the
        // progress ticks.
        videoView.setVideoPath(localPath);
        videoView.start();
        videoView.requestFocus();
    }

    /**
     * 重置并重新开始倒计时
     */
    private void stopProgressTracking() {
        // Resets the scheduler and starts ticking again, so progress restarts together with the
        // looped playback.
        playController.reset();
        updateProgress();

    }

    /**
     * 更新进度
     */
    private void updateProgress() {
        // Each tick value is written to the bar as it is, so the bar and the label share the same
        // millisecond / 20 units.
        playController.startTicking(progressSteps, duration / progressSteps, new CountdownScheduler.ProgressListener() {
            @Override
            public void onProgress(int seconds) {
                progressBar.setProgress(seconds);
                // Converts bar units to whole seconds plus one, for example 250 gives 5000 / 1000
                // + 1 = 6; the result is capped at 10.
                int time = (seconds * progressSteps) / 1000 + 1;
                if (time > 10) {
                    time = 10;
                }
                timeText.setText("" + time + "''");
            }
        });
    }

    /**
     * Treats videoUrl as a file path, takes its default frame and then deletes the file; a missing
     * or empty file returns null, and errors from release are ignored.
     */
    public Bitmap getFirstImg() {
        Bitmap localBitmap = null;
        File file = new File(videoUrl);
        if (file.length() != 0) {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                media.setDataSource(videoUrl);
                localBitmap = media.getFrameAtTime();
            } finally {
                try {
                    media.release();
                } catch (Exception e) {
                }
            }
            file.delete();
        }
        return localBitmap;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        playController.reset();
        super.onDestroy();
    }

    /**
     * 点击屏幕控制视频播放、暂停
     */
    private void togglePlayback() {
        if (paused) {
            paused = false;
            videoView.start();
            playButton.setVisibility(View.GONE);
        } else {
            paused = true;
            videoView.pause();
            playButton.setVisibility(View.VISIBLE);
        }
        // Passes the new state to the scheduler so the progress ticks pause and resume with the
        // video.
        playController.setPaused(paused);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null && !videoView.isPlaying() && localReady) {
            // Converts bar units back to milliseconds and adds 500, for example progress 150 seeks
            // to 3500 ms.
            videoView.seekTo(progressBar.getProgress() * progressSteps + 500);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ChatSdk.appContext = getApplicationContext();
        this.finish();
    }


    @Override
    public void attachBaseContext(Context newBase) {

        // Lookups for the audio service go to the application context; every other service comes
        // from the base context.
        Context newContext = new ContextWrapper(newBase) {
            @Override
            @SuppressWarnings("WrongConstant")
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        };
        super.attachBaseContext(newContext);
    }

    @Override
    protected void onStop() {
        // Uses the same force-then-toggle step as the long press, so the video is always paused
        // when the activity stops.
        paused = false;
        togglePlayback();
        super.onStop();
    }
}
