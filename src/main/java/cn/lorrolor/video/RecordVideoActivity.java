/*
 * Shows a camera preview on a TextureView and lets the user either hold a button to record a short
 * video or tap it to take a photo, then review the result and send it through ChatManager. The
 * intent extra "isSupportRecord" picks the mode once in initViews, and the state field records
 * which screen is showing; every screen is laid out by updateViewsForState. Touch events on the
 * shoot button move between preview, recording and review, and a CountdownScheduler drives the
 * 10-second record limit and the playback countdown. After a recording finishes, the camera is
 * released and the clip loops on the same TextureView. onResume, onPause and surfaceListener
 * reopen the camera or resume playback depending on whether videoPath or photoPath is set.
 */
package cn.lorrolor.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import camera.CameraController;
import camera.ImageUtils;
import camera.PlayerManager;

import app.permission.PermissionChecker;
import listener.DurationListener;

import app.chat.ChatSdk;
import app.chat.ChatSession;

import cn.lorrolor.base.NBaseActivity;
import cn.lorrolor.video.camera.CameraView;

import com.lorrolor.xnchatui.R;

import constant.ChatConstants;

import ui.phone.EventHub;

import app.network.ThreadPoolManager;


import java.io.File;

import logging.Logger;

import chat.ui.ChatManager;

import app.util.CountdownScheduler;
import app.util.ToastManager;

public class RecordVideoActivity extends NBaseActivity implements View.OnTouchListener, Camera.PictureCallback, MediaPlayer.OnCompletionListener, DurationListener {
    public final int REQUEST_PHOTO = 1;
    public final int REQUEST_VIDEO = 2;
    /**
     * True for hold-to-record video, false for tap-to-photo; initViews overwrites it from the
     * intent extra, which defaults to true.
     */
    public boolean supportRecord = true;
    /**
     * Screen states kept in state. REVIEW_PAUSE is set when the 500-step limit ends a recording
     * while the finger is still down, so the following ACTION_UP only switches to REVIEW instead
     * of finishing the recording a second time.
     */
    private static final int UI_STATE_PREVIEW = 1;
    private static final int UI_STATE_RECORDING = 2;
    private static final int UI_STATE_REVIEW = 3;
    private static final int UI_STATE_REVIEW_PAUSE = 4;
    /**
     * Usually the last value passed to updateViewsForState; the record timer callback is the one
     * place that assigns it directly.
     */
    public int state;
    /**
     * True between onResume and onPause; finishRecording starts playback only while this is set.
     */
    public boolean resumed;
    /**
     * Set only after recorder.startRecording returns true; cleared by stopRecording and by
     * onResume.
     */
    public boolean recording;

    public TextureView textureView2;
    public Button shootButton;
    public TextView shootHintView;
    public CameraView cameraView;
    public Button sendButton;
    public Button reButton;
    public ProgressBar progressBar;
    public View countdownView;
    public TextView remindView;
    public ImageView exitView;
    public TextView countDownView;
    public ImageView changeVideoView;
    /**
     * Non-null while a clip is being recorded or reviewed; onResume and surfaceListener use it to
     * choose playback over the camera preview.
     */
    public String videoPath;
    /**
     * Whole seconds computed by finishRecording from the progress bar and passed on when the video
     * is sent.
     */
    public int videoSeconds;
    /**
     * Set as soon as a photo is taken; if still set in onDestroy, the file is added to the media
     * gallery.
     */
    public String photoPath;
    public CameraController recorder;
    public OrientationHelper sensorHelper;
    /**
     * Drives the playback countdown and also gates repeated sends in saveAndReturn through
     * showMessage with a 5000 interval.
     */
    public CountdownScheduler changeVideoTimer;
    public PlayerManager cameraManager;
    /**
     * Throttles camera switching, record start and photo sending: each action runs only when
     * showMessage returns true for the interval passed at that call.
     */
    public CountdownScheduler clickTimer;
    /**
     * Installed by onResume when the texture has no surface yet; once the surface appears it makes
     * the same choice onResume would, replaying the clip if one exists and otherwise opening the
     * preview.
     */
    public TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (videoPath != null) {
                updateViewsForState(UI_STATE_REVIEW);
                cameraManager.play(new Surface(surface), videoPath, RecordVideoActivity.this, RecordVideoActivity.this);
            } else {
                startPreview(surface, width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself after
            // destruction.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };
    public CountdownScheduler recordTimer;
    /**
     * False from the moment a photo is taken until the worker thread has finished writing the
     * JPEG; photo-mode sending waits for it to be true.
     */
    public boolean pictureBusy;
    public File videoFile;

    @Override
    public int getLayoutId() {
        return R.layout.nt_activity_record_video_2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must exist before initRecorder, which uses textureView2, cameraView and
        // supportRecord as read in initViews.
        initSensor();
        initViews();
        initRecorder();
        checkCamera();
    }

    public final void initSensor() {
        sensorHelper = new OrientationHelper(this);
    }


    public final void initViews() {
        supportRecord = getIntent().getBooleanExtra("isSupportRecord", true);
        // Only record mode drops the orientation lock; photo mode keeps whatever orientation was
        // already requested.
        if (supportRecord) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        textureView2 = (TextureView) findViewById(R.id.mTextureView);
        cameraView = (CameraView) findViewById(R.id.mCameraView);
        shootButton = (Button) findViewById(R.id.btn_shoot);
        shootButton.setOnTouchListener(this);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        // 500 matches the number of 20 ms steps in the 10-second record limit.
        progressBar.setMax(500);
        countdownView = findViewById(R.id.pb_time);
        remindView = findViewById(R.id.tv_time_remind);
        int screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;

//        进度显示位置
        setViewLeftMargin(countdownView, (int) (screenWidth / 10 * 1.5f));
        // Both hints sit at 15% of screen width, with the remind text shifted left by a quarter of
        // its natural width. For a 1080 px screen, integer division gives 1080 / 10 = 108, and 108
        // * 1.5 = 162; a 200 px wide remind view then gets 162 - 50 = 112.
        setViewLeftMargin(remindView, (int) (screenWidth / 10 * 1.5f - measureViewSize(remindView, false) / 4));
        countDownView = (TextView) findViewById(R.id.tv_count_down);
        changeVideoTimer = new CountdownScheduler();
        clickTimer = new CountdownScheduler();
        recordTimer = new CountdownScheduler();

        changeVideoView = (ImageView) findViewById(R.id.tv_changevideo);
        changeVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch reuses the texture's current surface and size so the other camera
                // opens straight into the same view.
                if (clickTimer.showMessage(context, 1000, context.getResources().getString(R.string.nt_camera_fail_2))) {
                    recorder.switchCamera(textureView2.getSurfaceTexture(), textureView2.getWidth(), textureView2.getHeight());
                }
            }
        });
        exitView = (ImageView) findViewById(R.id.btn_exit);
        exitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The camera is released before leaving so it is not held while the activity winds
                // down.
                recorder.releaseCamera();
                onBackPressed();
            }
        });
        reButton = (Button) findViewById(R.id.btn_re);
        reButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                discardRecording();
            }
        });
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // In photo mode, sending also needs the JPEG write to have finished, and
                // short-circuiting means the throttle is only consulted once it has. In record
                // mode, only REVIEW sends, so a REVIEW_PAUSE screen left while the finger is still
                // down cannot send.
                if (!supportRecord && state == UI_STATE_REVIEW) {
                    if (pictureBusy && clickTimer.showMessage(context, 2000, context.getResources().getString(R.string.nt_camera_remind_3))) {
                        saveAndReturn();
                    }
                } else {
                    if (state == UI_STATE_REVIEW) {
                        saveAndReturn();
                    }
                }
            }
        });

        shootHintView = (TextView) findViewById(R.id.tv_shoot);
    }

    /**
     * Sets the preview layout before opening the camera, so the UI is in preview even when opening
     * throws.
     */
    public final void startPreview(SurfaceTexture surface, int width, int height) {
        updateViewsForState(UI_STATE_PREVIEW);
        try {
            recorder.openCamera(surface, width, height);
        } catch (RuntimeException e) {
            // a camera that fails to open is ignored
        }
    }

    public final void initRecorder() {
        recorder = new CameraController(getApplication());
        recorder.setTextureView(textureView2);
        cameraManager = PlayerManager.getInstance();
        // The focus mode passed to CameraController depends on whether the screen records video or
        // takes photos.
        recorder.setFocusMode(supportRecord ? 1 : 0);
        cameraView.setOnViewTouchListener(new CameraView.OnViewTouchListener() {
            @Override
            public void onFocus(float x, float y) {

            }

            @Override
            public void onZoom(boolean zoomIn) {
                recorder.adjustZoom(zoomIn);
            }
        });
    }

    public final void checkCamera() {
        // Only warns; the screen still opens without a usable camera.
        if (!PermissionChecker.isCameraAvailable()) {
            Toast.makeText(this, context.getResources().getString(R.string.nt_camera_fail_3), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pressing in record-mode preview starts recording, and pressing in photo-mode preview
        // takes a picture that arrives in onPictureTaken. A throttled press does nothing. The
        // method always returns true, which consumes the press so the button also receives the
        // matching ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (supportRecord && state == UI_STATE_PREVIEW) {
                if (clickTimer.showMessage(this, 1000, context.getResources().getString(R.string.nt_camera_fail_2))) {
                    startRecording();
                    if (recording) {
                        updateViewsForState(UI_STATE_RECORDING);
                    } else {
                        // startRecording has already set videoPath before the recorder refused, so
                        // this deletes the empty file and returns to preview.
                        resetRecording();
                    }
                } else {
                    return true;
                }
            } else if (state == UI_STATE_PREVIEW) {
                recorder.takePicture(this);
            }
        } else if (supportRecord && event.getAction() == MotionEvent.ACTION_UP) {
            if (state == UI_STATE_RECORDING && recording) {
                updateViewsForState(UI_STATE_REVIEW);
                finishRecording();
            } else if (state == UI_STATE_REVIEW_PAUSE) {
                updateViewsForState(UI_STATE_REVIEW);
            }
        }
        return true;
    }


    /**
     * videoPath is assigned before the recorder starts so that resetRecording can delete the file
     * if starting fails; any exception closes the screen.
     */
    public final void startRecording() {
        try {
            createVideoFile();
            videoPath = videoFile.getAbsolutePath();
            if (recorder.startRecording(videoPath)) {
                recording = true;
            } else {
                sendMessage(context.getResources().getString(R.string.nt_camera_fail_6));
                return;
            }
            // Progress and the old timer are cleared before the new timer starts, so no stale
            // ticks from an earlier take reach the bar.
            progressBar.setProgress(0);
            progressBar.setMax(500);
            recordTimer.reset();
            // Each progress step is treated as 20 ms. At step 260 the label reads 5200 / 1000 =
            // "5''". Step 75 (1.5 s) hides the remind hint, which is also the shortest length
            // finishRecording accepts.
            recordTimer.startTimer(20, 500L,
                    500, new CountdownScheduler.ProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            int millisecond = progress * 20;
                            int second = millisecond / 1000;
                            countDownView.setText(second + "''");
                            progressBar.setProgress(progress);
                            if (75 == progress) {
                                remindView.setVisibility(View.GONE);
                            }
                            // At 500 steps (10 s) the recording ends itself. The state is forced
                            // to REVIEW_PAUSE after finishRecording so the still-pending ACTION_UP
                            // does not finish it again.
                            if (progress >= 500) {
                                finishRecording();
                                state = UI_STATE_REVIEW_PAUSE;
                            }
                        }
                    });
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * If there is no chat session, it returns without touching videoFile. Otherwise the file is
     * named by the current millisecond timestamp inside the session's video directory, and
     * creation errors are only printed.
     */
    public final void createVideoFile() {

        ChatSession session = ChatSdk.getSession();
        if (session == null) return;

        String videodir = session.videodir;
        File dir = new File(videodir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            videoFile = new File(dir, System.currentTimeMillis() + ".mp4");
            videoFile.createNewFile();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The length comes from the progress bar position, not from the file. Files under 10000 bytes
     * and takes under 1500 ms (75 steps) are deleted and the screen returns to preview. For
     * example, 240 steps give 4800 ms and videoSeconds = 4.
     */
    public final void finishRecording() {
        stopRecording();
        int progress = progressBar.getProgress();
        int rdTime = progress * 20;
        long fileSize = videoFile.length();
        if (fileSize < 10000L) {
            sendMessage(context.getResources().getString(R.string.nt_camera_fail_4));
            resetRecording();
        } else if (rdTime < 1500) {
            String toast = context.getResources().getString(R.string.nt_camera_fail_5) + "1" + context.getResources()
                    .getString(R.string.nt_second);
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
            resetRecording();
        } else {
            videoSeconds = rdTime / 1000;

            // When paused or the surface is gone, videoPath is kept so onResume or surfaceListener
            // starts playback later. The camera is released before the player takes the same
            // surface.
            if (resumed && textureView2 != null && textureView2.isAvailable()) {
                updateViewsForState(UI_STATE_REVIEW);
                recorder.releaseCamera();
                cameraManager.play(new Surface(textureView2.getSurfaceTexture()), videoPath, this, this);
            }
        }
    }

    public final void stopRecording() {
        // The timer is reset first so no further progress callbacks run after the recorder stops.
        recordTimer.reset();
        recorder.stopRecording();
        recording = false;
    }

    /**
     * Relies on videoFile being the file behind videoPath, then shows the preview again.
     */
    public final void resetRecording() {
        if (videoPath != null) {
            videoFile.delete();
            videoPath = null;
        }
        updateViewsForState(UI_STATE_PREVIEW);
    }

    /**
     * Handles the retake button. If recording is still running, it stops and clears progress; if a
     * clip is being reviewed, it releases the player. Either way the file is deleted and the
     * preview reopens when the surface is available. With no clip it falls back to discarding a
     * photo, and it returns whether anything was discarded.
     */
    public final boolean discardRecording() {
        if (videoPath != null) {
            if (recording) {
                stopRecording();
                progressBar.setProgress(0);
                videoFile.delete();
                videoPath = null;
                if (textureView2 != null && textureView2.isAvailable()) {
                    startPreview(textureView2.getSurfaceTexture(), textureView2.getWidth(), textureView2.getHeight());
                }
            } else {
                cameraManager.release();
                videoFile.delete();
                videoPath = null;
                if (textureView2 != null && textureView2.isAvailable()) {
                    startPreview(textureView2.getSurfaceTexture(), textureView2.getWidth(), textureView2.getHeight());
                }
            }
            return true;
        } else {
            return discardPhoto(false);
        }
    }

    /**
     * Sends the captured photo or video and leaves the screen.
     */
    public final void saveAndReturn() {
        try {
            // Photo mode sends photoPath as it is; record mode sends a thumbnail plus the clip,
            // gated by the 5000 interval on changeVideoTimer.
            if (!supportRecord) {
                ChatManager.getInstance().sendPicture(photoPath, "", 0);
                onBackPressed();
            } else if (changeVideoTimer.showMessage(context, 5000, "")) {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                Bitmap bitmap;
                try {
                    // The retriever is released in finally even when reading the frame throws, and
                    // the outer catch then handles the failure.
                    media.setDataSource(videoPath);
                    bitmap = media.getFrameAtTime();
                } finally {
                    media.release();
                }
                // If saving the thumbnail fails, the path stays null and the video is still sent.
                String previwebPath = null;
                try {
                    previwebPath = image.ImageUtils.saveCompressedJpeg(bitmap, System.currentTimeMillis() + "v");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The length is the recorded one in whole seconds, kept when the recording finished.
                ChatManager.getInstance().sendVideoFile(previwebPath, videoPath, videoSeconds);
                setResult(111);
                onBackPressed();
            }
        } catch (Exception e) {
            finish();
            ToastManager.getInstance().showSafely(this.getApplicationContext(),
                    getApplicationContext().getResources().getString(R.string.xn_toast_videoauthority));
        }
    }


    /**
     * Clears the photo; with fast false it also restarts the camera preview and the preview
     * layout. It returns false when there was no photo.
     */
    public final boolean discardPhoto(boolean fast) {
        if (photoPath != null) {
            photoPath = null;
            if (!fast) {
                recorder.restartPreview();
                updateViewsForState(UI_STATE_PREVIEW);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * The single place that maps a state to view visibility. PREVIEW also zeroes the progress bar
     * and resets changeVideoTimer, which stops any playback countdown. REVIEW and REVIEW_PAUSE
     * share a layout, showing progress and count only in record mode.
     */
    public final void updateViewsForState(int state) {
        this.state = state;

        switch (state) {

            case UI_STATE_RECORDING:
                shootButton.setBackgroundResource(R.drawable.recording);
                shootHintView.setText("");
                exitView.setVisibility(View.GONE);
                reButton.setVisibility(View.GONE);
                changeVideoView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                countDownView.setVisibility(View.VISIBLE);
                break;
            case UI_STATE_PREVIEW:
                if (!supportRecord) {
                    shootHintView.setText(context.getResources().getString(R.string.nt_photograph));
                    remindView.setVisibility(View.GONE);
                    countdownView.setVisibility(View.GONE);
                } else {
                    remindView.setVisibility(View.VISIBLE);
                    shootHintView.setText(context.getResources().getString(R.string.nt_recording));
                }
                shootButton.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
                shootHintView.setVisibility(View.VISIBLE);
                countDownView.setVisibility(View.GONE);
                shootButton.setBackgroundResource(R.drawable.start_record);
                exitView.setVisibility(View.VISIBLE);
                reButton.setVisibility(View.GONE);
                changeVideoView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
                changeVideoTimer.reset();
                break;
            case UI_STATE_REVIEW:
            case UI_STATE_REVIEW_PAUSE:
                sendButton.setVisibility(View.VISIBLE);
                shootButton.setVisibility(View.GONE);
                shootHintView.setVisibility(View.GONE);
                exitView.setVisibility(View.VISIBLE);
                reButton.setVisibility(View.VISIBLE);
                changeVideoView.setVisibility(View.GONE);
                progressBar.setVisibility(supportRecord ? View.VISIBLE : View.GONE);
                countDownView.setVisibility(supportRecord ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * Copies the current params into MarginLayoutParams, sets the left margin and a right margin
     * of width + leftMargin, then wraps them in RelativeLayout.LayoutParams. Only sizes and
     * margins survive the copies, so rules from the original params are dropped.
     */
    public final void setViewLeftMargin(View view, int leftMargin) {

        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        layoutParams.setMargins(leftMargin, layoutParams.topMargin, layoutParams.width + leftMargin, layoutParams.bottomMargin);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(layoutParams);
        view.setLayoutParams(layoutParams2);

    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        if (mp.isPlaying()) {
            return;
        }
        startCountDown(mp.getDuration());
        mp.start();
    }

    @Override
    public void onDuration(int duration) {
        startCountDown(duration);
    }

    public final void startCountDown(int duration) {
        changeVideoTimer.reset();
        progressBar.setProgress(0);

        // The step count is (duration - 500) / 20 + 1; for a 5200 ms clip that is 4700 / 20 + 1 =
        // 236.
        progressBar.setMax((duration - 500) / 20 + 1);
        changeVideoTimer.startTimer(20, 0L, (duration - 500) / 20 + 1,
                new CountdownScheduler.ProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                        // Setting progress + 1 fills the bar on the last step, where 235 + 1 = 236
                        // equals the max.
                        progressBar.setProgress(progress + 1);
                        int time = (progress * 20) / 1000 + 1;
                        // The label is progress * 20 / 1000 + 1 seconds, capped at 10: step 0
                        // shows "1''" and step 235 shows 4 + 1 = "5''".
                        time = time > 10 ? 10 : time;
                        countDownView.setText(time + "''");
                    }
                });
    }

    @Override
    public void onPause() {
        // An unfinished recording is stopped and videoPath cleared so onResume opens the preview
        // instead of replaying a partial clip. The camera and player are both released while
        // paused.
        resumed = false;
        if (recording) {
            stopRecording();
            videoPath = null;
        }
        recorder.releaseCamera();
        cameraManager.release();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change closes the screen after storing the application context in
        // ChatSdk.
        ChatSdk.appContext = getApplicationContext();
        this.finish();
    }

    /**
     * Measures the view with no size limits on either axis, so it yields the natural size even
     * before layout; returns 0 for null.
     */
    public final int measureViewSize(View view, boolean isHeight) {

        if (view == null) {
            return 0;
        }
        int w = 0;
        int h = 0;
        if (isHeight) {
            int r = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(r, w);
            h = view.getMeasuredHeight();
            return h;
        }

        w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        w = view.getMeasuredWidth();
        return w;

    }

    @Override
    public void onPictureTaken(final byte[] data, Camera camera) {
        pictureBusy = false;
        // Stopping the preview freezes the captured frame while the photo is reviewed, and
        // pictureBusy stays false until the save completes.
        camera.stopPreview();
        updateViewsForState(UI_STATE_REVIEW);
        // photoPath is assigned on the UI thread; the worker thread only writes the file.
        final String path = ImageUtils.getPicPath(context);
        photoPath = path;
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                // Saves using whether the front camera was active and the latest sensor
                // orientation, which is -1 if the sensor has not reported yet.
                ImageUtils.saveJpeg(path, data, recorder.isFrontCamera(), sensorHelper.orientation);
                pictureBusy = true;
            }
        });

    }

    @Override
    public void onDestroy() {
        cameraView.release();
        recorder.releaseCamera();
        changeVideoTimer.reset();
        sensorHelper.release();
        // The gallery insert runs on a pool thread under the file's name. The PHOTO_EVENT dispatch
        // sits in finally and is posted to the UI thread, so it fires even when the insert fails.
        if (photoPath != null) {

            ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
                @Override
                public void run() {
                    String dirPath = photoPath.substring(0, photoPath.lastIndexOf("/") + 1);
                    String picName = photoPath.substring(photoPath.lastIndexOf("/") + 1);
                    try {
                        MediaStore.Images.Media.insertImage(getContentResolver(), photoPath,
                                picName, "description");
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EventHub.getInstance(ChatConstants.PHOTO_EVENT).dispatch(ChatConstants.PHOTO_EVENT);
                            }
                        });
                    }
                }
            });
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // A recording cannot survive a pause, so the flag is cleared. With a photo present and no
        // clip, nothing is reopened and the review screen stays as it is.
        recording = false;
        if (textureView2.isAvailable()) {
            if (videoPath != null) {
                updateViewsForState(UI_STATE_REVIEW);
                cameraManager.play(new Surface(textureView2.getSurfaceTexture()), videoPath, RecordVideoActivity.this, RecordVideoActivity.this);
            } else if (photoPath == null) {
                updateViewsForState(UI_STATE_PREVIEW);
                startPreview(textureView2.getSurfaceTexture(), textureView2.getWidth(), textureView2.getHeight());
            }
        } else {
            // Without a surface yet, surfaceListener makes the same choice once the surface
            // becomes available.
            textureView2.setSurfaceTextureListener(surfaceListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result or a denied first permission logs the request and closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        } else {
            Logger.debug("请求权限，requestCode5=" + requestCode + ";permissions=" + (permissions.length > 0 ? permissions[0] : null) + ";permissions.length=" + permissions.length);
            this.finish();
        }
    }

    //    屏幕方向监听
    public static class OrientationHelper {
        /**
         * Holds -1 until the first sensor reading, then a Surface.ROTATION_* value. Readings near
         * 90 degrees map to ROTATION_270 and near 270 to ROTATION_90. An unknown reading of -1
         * matches no branch and keeps the previous value.
         */
        public int orientation = -1;
        public String tag = "MySensorHelper";
        public final OrientationEventListener listener;

        public OrientationHelper(Activity activity) {
            listener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int degree) {
                    if (degree > 315 && degree <= 360 || degree >= 0 && degree <= 45) {
                        orientation = Surface.ROTATION_0;
                    } else if (45 < degree && degree <= 135) {
                        orientation = Surface.ROTATION_270;
                    } else if (135 < degree && degree <= 225) {
                        orientation = Surface.ROTATION_180;
                    } else if (225 < degree && degree <= 315) {
                        orientation = Surface.ROTATION_90;
                    }
                }
            };
            // When the device cannot detect orientation, the listener stays off and orientation
            // remains -1.
            if (listener.canDetectOrientation()) {
                listener.enable();
            } else {
                listener.disable();
            }
        }

        /**
         * Called from onDestroy so the listener stops receiving sensor updates after the activity
         * ends.
         */
        public void release() {
            listener.disable();
        }
    }
}
