/*
 * Shows the ringing screen before a video call. Type 0, the default, is an incoming call with an
 * answer button; type 1 hides that button and sends requestVideoChat. initData checks permissions,
 * registers for network changes, reads the type and hint from the intent, loads the agent icon and
 * a loading image, subscribes to the VIDEO_WAITING EventHub and starts a looping ringtone. The
 * screen closes on the exit or answer click, on hub codes 1, 4 or 5, or on a switch to a mobile or
 * failed network. Answering or code 1 opens ChatVideoActivity.
 */
package cn.lorrolor.chatvideo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import chat.ui.ChatManager;

import cn.lorrolor.base.NBaseActivity;
import cn.lorrolor.utils.common.XNGeneralDialog;

import com.lorrolor.xnchatui.R;

import constant.ChatConstants;


import ui.phone.EventHub;

import image.ImageLoader;

import app.permission.PermissionChecker;

import app.chat.ChatSdk;

import im.session.ChatSession;

import app.util.Md5Util;
import util.NetworkUtil;
import app.util.ToastManager;

/**
 * 视频等待界面(主动视频、被动视频)
 */
public class VideoWaitingActivity extends NBaseActivity implements View.OnClickListener, EventHub.NextListener, NBaseActivity.NetworkCallback {

    /**
     * Intent extra key for the screen type, read with ACTIVITY_TYPE_ANSWER as the default.
     */
    public static String activityTypeKey = "ACTIVITY_TYPE";

    public ImageView agentIcon;
    public TextView hintText, agentNameText;
    public View answerButton;
    public ImageView loadingImage;

    /**
     * Null if initData returned before creating it, which is why onDestroy checks it.
     */
    public MediaPlayer ringtonePlayer;
    public int activityType;
    public String conversationId;

    /**
     * Read from the same extra as conversationId; when non-empty it replaces the hint text.
     */
    public String conversationIdAlt;

    public static final int ACTIVITY_TYPE_ANSWER = 0;

    @Override
    public int getLayoutId() {
        return R.layout.nt_activity_video_waiting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHub eventHub = EventHub.getInstance(ChatConstants.VIDEO_WAITING);
        eventHub.deleteObservers();
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
        }
    }

    /**
     * NEW_TASK lets a non-Activity context launch the screen. The second putExtra under the same
     * key replaces the first, so initData reads msg back.
     */
    public static void startActivity(Context context, int activityType, String caseId, String msg) {
        Intent intent = new Intent(context, VideoWaitingActivity.class);
        intent.putExtra(activityTypeKey, activityType);
        intent.putExtra("KEY_CONVER_ID", caseId);
        intent.putExtra("KEY_CONVER_ID", msg);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Only type 1 hides the answer button and asks ChatManager to request the call.
     */
    public final void hideAnswerForOutgoing() {
        if (activityType == 1) {
            answerButton.setVisibility(View.GONE);
            ChatManager.getInstance().requestVideoChat();
        }
    }

    public final void initViews() {
        View exitButton = findViewById(R.id.nt_iv_video_waiting_exit);
        agentIcon = findViewById(R.id.nt_iv_video_waiting_kficon);
        hintText = findViewById(R.id.nt_tv_video_waiting_kf_hint);
        agentNameText = findViewById(R.id.nt_tv_video_waiting_kf_name);
        answerButton = findViewById(R.id.nt_iv_video_waiting_answer);
        loadingImage = findViewById(R.id.nt_iv_video_waiting_loading);

        answerButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    /**
     * The intent is read before hideAnswerForOutgoing because that method tests activityType. With
     * no ChatSdk session it returns early, skipping the icon, name, hint, hub subscription and
     * ringtone. waiterInfo is used without a null check.
     */
    public final void initData() {
        checkPermissions();

        registerNetworkListener(this);

        Intent intent = getIntent();
        activityType = intent.getIntExtra(activityTypeKey, ACTIVITY_TYPE_ANSWER);
        conversationId = intent.getStringExtra("KEY_CONVER_ID");
        conversationIdAlt = intent.getStringExtra("KEY_CONVER_ID");
        hideAnswerForOutgoing();

        ChatSession waiterInfo = ChatManager.getInstance().getChatState();

        app.chat.ChatSession config = ChatSdk.getSession();
        if (null == config) return;
        {
            // The icon is cached under picthumbdir plus the MD5 of its URL plus ".jpg", with
            // nt_cust_serv passed for both drawable arguments.
            ImageLoader.getInstance(this).loadImageWithHandler(
                    1
                    , config.picthumbdir + Md5Util.md5(waiterInfo.waiterIconUrl) + ".jpg",
                    waiterInfo.waiterIconUrl,
                    agentIcon,
                    null,
                    R.drawable.nt_cust_serv,
                    R.drawable.nt_cust_serv,
                    true,
                    null);
        }

        ImageLoader.getInstance(this).loadResourceImage(
                5,
                config.picthumbdir,
                R.drawable.nt_chat_video_waiting_loading,
                loadingImage
        );

        agentNameText.setText(waiterInfo.waitername);
        if (!TextUtils.isEmpty(conversationIdAlt)) {
            hintText.setText(conversationIdAlt);
        }
        EventHub eventHub = EventHub.getInstance(ChatConstants.VIDEO_WAITING);
        eventHub.addListener(this, this);

        // Loops until onDestroy releases the player.
        ringtonePlayer = MediaPlayer.create(this, R.raw.ring);
        ringtonePlayer.setLooping(true);
        ringtonePlayer.start();
    }

    @Override
    public void onClick(View v) {
        // Exit rejects the call; answer accepts it and opens the call screen. Both finish so back
        // does not return here.
        int id = v.getId();
        if (id == R.id.nt_iv_video_waiting_exit) {
            ChatManager.getInstance().rejectVideoChat();
            finish();
        } else if (id == R.id.nt_iv_video_waiting_answer) {
            ChatManager.getInstance().answerVideoChat();
            ChatVideoActivity.startActivity(this);
            finish();
        }
    }

    @Override
    public void onNext(int what, Object... objects) throws Exception {
        // Code 1 opens the call screen and code 5 only closes.
        switch (what) {
            case 1:
                ChatVideoActivity.startActivity(this);
                finish();
                break;
            case 5:
                finish();
                break;
            case 4:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The reason is objects[0] as text. It is shown through
                            // ChatSdk.appContext because finish runs right after the post, and it
                            // is also sent as call text with 2; any failure, such as an empty
                            // objects array, is swallowed.
                            String reason = objects[0].toString();
                            ToastManager.getInstance().showSafely(ChatSdk.appContext, reason);
                            ChatManager.getInstance().sendCallText(reason, 2);
                        } catch (Exception e) {
                        }

                    }
                });
                finish();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Same handling as the call screen: store the application context, then close.
        ChatSdk.appContext = this.getApplicationContext();
        this.finish();
    }

    /**
     * Both a mobile network and an error go through the same check; onWIFI does nothing.
     */
    @Override
    public void onMOBILE() {
        confirmNetworkAndExit();
    }

    @Override
    public void onERROR() {
        confirmNetworkAndExit();
    }

    @Override
    public void onWIFI() {
    }

    /**
     * Returns true only when the pre-23 branch showed the denial toast. The SDK result for value 9
     * is not examined, and a denial here does not close the screen.
     */
    public final boolean checkPermissions() {
        if (Build.VERSION.SDK_INT < 23 && (!PermissionChecker.isCameraAvailable() || PermissionChecker.isMicrophoneAvailable(context))) {
            showPermissionDenied();
            return true;
        }
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };
        app.chat2.ChatSdk.getInstance().checkPermissions(((Activity) context),
                9,
                permissions);
        return false;
    }

    public final void showPermissionDenied() {
        ToastManager.getInstance().showSafely(context, context.getResources().getString(R.string.xn_toast_videoauthority));
    }

    /**
     * On a mobile network a confirm/cancel dialog appears: cancel closes and confirm keeps
     * waiting. On other networks the screen always closes, and a no-network toast is added when a
     * session exists and its checkNetState returns false.
     */
    public final void confirmNetworkAndExit() {
        app.chat.ChatSession config = ChatSdk.getSession();
        if (NetworkUtil.isMobileNetwork(context)) {
            XNGeneralDialog dialog = new XNGeneralDialog(VideoWaitingActivity.this);
            dialog.builder(dialog
                    , getString(R.string.xn_video_waiting_mobile_net_hint)
                    , getString(R.string.xn_confirm)
                    , getString(R.string.xn_cancel)
                    , new XNGeneralDialog.CustomDialogListener() {
                        @Override
                        public void onCancel(String tag) {
                            VideoWaitingActivity.this.finish();
                        }

                        @Override
                        public void confirm(String tag) {
                        }
                    });
            dialog.show();
        } else {
            if (config != null && !config.checkNetState()) {
                ToastManager.getInstance().showSafely(VideoWaitingActivity.this, getString(R.string.nt_exit_not_net_video_chat));
                this.finish();
            } else {
                this.finish();
            }
        }
    }
}
