/*
 * Drives a robot chat screen by voice and bridges it to a RobotDataModule. The constructor wires
 * the data module back to this controller, restores the session's snapshot from prefs and
 * initialises the speech recognizer with the session's app key. requestService then starts the
 * module's config, connect and request chain. Module callbacks come back here: snapshots and
 * messages run on the activity's UI thread, while call dialogs and chat pages start activities.
 * Voice input starts only after an audio permission check and is tracked by the listening flag,
 * and destroy tears down the recognizer and the module link.
 */
package robot.controller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.lifecycle.SnapPrefs;
import app.network.ThreadPoolManager;
import app.permission.PermissionChecker;

import chat.ui.ChatManager;

import cn.lorrolor.chatoperator.wave.RobotWaveView;
import cn.lorrolor.robotwindow.RobotChatActivity;


import constant.ChatConstants;
import message.ChatMessage;

import dialog.CallConfirmDialog;

import java.util.Objects;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import speech.SpeechRecognizer;
import speech.SpeechRecognizerFactory;
import speech.VoiceRecognitionListener;

import ui.phone.EventHub;

/**
 * 语音控制类
 */
public class RobotVoiceController implements VoiceRecognitionListener {

    /**
     * Request codes passed to the permission checks, so results for the microphone and for calls
     * can be told apart.
     */
    private static final int PERMISSION_MIC_CODE = 1;
    private static final int PERMISSION_CALL_CODE = 80;
    public RobotChatActivity activity;


    /**
     * Set by beginListening and cleared only by destroy. stopListening acts only while it is true.
     */
    public boolean listening;
    public RobotDataModule dataModule;

    public RobotWaveView waveView;
    public SpeechRecognizer speechRecognizer;

    /**
     * ChatSdk.appContext is set from the activity first, before the module is created and before
     * the session is read.
     */
    public RobotVoiceController(RobotChatActivity activity) {
        this.activity = activity;
        ChatSdk.appContext = activity.getApplicationContext();
        dataModule = new RobotDataModule();
        dataModule.setVoiceController(this);
        loadSnapInfo();
        initSpeechEngine();
    }

    /**
     * 初始化语音识别引擎
     */
    public final void initSpeechEngine() {
        speechRecognizer = SpeechRecognizerFactory.getRecognizer();
        // With no recognizer, init is skipped but the log still runs. With no session, the method
        // returns before both init and the log.
        if (speechRecognizer != null) {
            ChatSession session = ChatSdk.getSession();
            if (session == null) {
                return;
            }
            String appKey = session.xfyunAppKey;
            speechRecognizer.init(activity.getApplicationContext(), appKey, this);
        }
        Logger.debug("语音识别  初始化引擎");
    }

    /**
     * 显示快照信息
     */
    public void showSnap(final String snapUrl, final String snapHtml, final int loadType) {
        // The load always runs on the activity's UI thread, whichever thread calls this.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                getActivity(RobotVoiceController.this).loadSnap(snapUrl, snapHtml, loadType);
            }
        });
    }

    /**
     * 设置模板id
     *
     * @param templateId 模板id
     */
    public void setTemplateId(String templateId) {
        dataModule.setTemplateId(templateId);
    }

    /**
     * 设置波浪控件
     *
     * @param waveView 波浪控件
     */
    public void setWaveView(RobotWaveView waveView) {
        this.waveView = waveView;
    }

    /**
     * 展示 拨号信息
     *
     * @param phone 电话信息
     */
    public void showCallDialog(final String phone) {
        // Empty text shows no dialog.
        if (TextUtils.isEmpty(phone)) return;
        final CallConfirmDialog dialog = new CallConfirmDialog(this.activity);
        dialog.setContent(phone, new CallConfirmDialog.CallConfirmListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            @SuppressLint("MissingPermission")
            public void onConfirm() {
                // If the permission check fails, the call is not placed and the dialog stays open,
                // so the user can confirm again once permission is granted.
                if (hasCallPermission(RobotVoiceController.this)) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phone));
                    getActivity(RobotVoiceController.this).startActivity(intent);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }


    public final boolean checkCallPermission() {
        // Below API 23 this returns true. On newer versions it returns false only when the check
        // returns 50002.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permission = {Manifest.permission.CALL_PHONE};
            int result = app.chat2.ChatSdk.getInstance().checkPermissions(activity, PERMISSION_CALL_CODE, permission);
            if (result == 50002) {
                return false;
            }
        }
        return true;
    }

    /**
     * 机器人会话
     */
    public void requestService() {
        //获取配置成功后才请求机器人服务
        dataModule.loadConfig();
    }

    public final boolean checkAudioPermission() {
        final String[] permissions = new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Requests both permissions on every call and returns true only for result 50003; any
        // other code blocks recognition.
        int result = PermissionChecker.requestPermissions(activity, PERMISSION_MIC_CODE, permissions);
        return result == 50003;
    }


    public final void loadSnapInfo() {
        try {
            ChatSession session = ChatSdk.getSession();
            if (session == null) {
                return;
            }
            // Values already in the session are kept. Only when either is empty are both replaced
            // from the prefs keys that saveSnap writes.
            if (!TextUtils.isEmpty(session.snapUrl) && !TextUtils.isEmpty(session.snapHtml)) {
                return;
            }
            SnapPrefs prefs = new SnapPrefs(activity, SnapPrefs.defaultPrefsName);
            session.snapUrl = prefs.getString("url");
            session.snapHtml = prefs.getString("htmlText");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁
     */
    public void destroy() {
        // The conversation id is cleared on a pool thread, so that work may finish after the rest
        // of destroy returns.
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                if (ChatSdk.getSession() != null) {
                    ChatManager.getInstance().clearConversationId();
                }
            }
        });

        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
            listening = false;
            // The listener is removed after stopping, so the recognizer no longer calls back into
            // this controller.
            speechRecognizer.setListener(null);
        }
        if (dataModule != null) {
            // Unlinks the module in both directions. dataModule is null afterwards, so destroy
            // must be the last call made on this controller.
            dataModule.setVoiceController(null);
            dataModule = null;
        }
    }

    public boolean startVoiceRecognition() {
        // Without audio permission nothing starts and false is returned.
        if (!checkAudioPermission()) {
            return false;
        }
        beginListening();
        Logger.debug("语音识别  开始识别");
        return true;
    }

    public final void beginListening() {
        // The voice event is dispatched even when there is no recognizer.
        EventHub.getInstance(ChatConstants.VOICE_EVENT).dispatch(ChatConstants.VOICE_EVENT);
        if (speechRecognizer != null) {
            speechRecognizer.startListening();
            listening = true;
        }
        Logger.debug("语音识别  开始识别1111");
    }

    public void stopVoiceRecognition() {
        stopListening();
        Logger.debug("语音识别  停止识别");
    }

    public final void stopListening() {
        // Stops only after beginListening has set the flag; the flag itself is not reset here.
        if (speechRecognizer != null && listening) {
            speechRecognizer.stopListening();
        }
    }

    public final void runOnUi(Runnable runnable) {
        // Activity.runOnUiThread runs the task at once when already on the UI thread; otherwise it
        // posts it there.
        activity.runOnUiThread(runnable);
    }

    /**
     * 保存快照信息
     *
     * @param snapUrl  快照地址
     * @param snapHtml html文本
     */
    public void saveSnap(String snapUrl, String snapHtml) {
        // Both values are required; a partial pair is neither saved nor applied.
        if (TextUtils.isEmpty(snapUrl) || TextUtils.isEmpty(snapHtml)) {
            return;
        }
        SnapPrefs prefs = new SnapPrefs(activity, SnapPrefs.defaultPrefsName);
        prefs.putString("url", snapUrl);
        prefs.putString("htmlText", snapHtml);
        try {
            // The prefs are written first. With no session, requireNonNull throws, the exception
            // is printed, and only the stored copy is updated.
            Objects.requireNonNull(ChatSdk.getSession()).snapUrl = snapUrl;
            ChatSdk.getSession().snapHtml = snapHtml;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Static accessors that the anonymous inner classes use to reach the activity and the call
     * permission check.
     */
    public static RobotChatActivity getActivity(RobotVoiceController robotVoiceController) {
        return robotVoiceController.activity;
    }


    public static boolean hasCallPermission(RobotVoiceController controller) {
        return controller.checkCallPermission();
    }

    /**
     * 发送文本消息
     *
     * @param text 文本
     */
    public void sendTextMessage(final String text) {
        // Empty text is dropped. Sending runs on a cached pool thread, off the caller's thread.
        if (!TextUtils.isEmpty(text)) {
            ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
                @Override
                public void run() {
                    ChatManager.getInstance().sendTextMessage(text);
                }
            });
        }
    }

    /**
     * 处理消息
     *
     * @param message 消息数据
     */
    public void handleMessage(final ChatMessage message) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                int msgType = message.msgType;
                int superMsgType = message.superMsgType;

                // With superMsgType 2 and msgType 11, the text of the first element of a JSON
                // array is shown; for example, [{"text":"hi"}] shows "hi". With msgType 15, the
                // hyper fields are passed on. A parse error is printed, but because the catch is
                // inside, setMsgLoaded still runs for every superMsgType 2 message.
                if (2 == superMsgType) {
                    if (11 == msgType) {
                        String msgContent = message.msgContent;
                        if (!TextUtils.isEmpty(msgContent)) {
                            try {
                                JSONArray jsonArray = new JSONArray(msgContent);
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                String textContent = jsonObject.optString("text");
                                if (!TextUtils.isEmpty(textContent)) {
                                    getActivity(RobotVoiceController.this).setTextReceive(textContent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (15 == msgType) {
                        RobotChatActivity robotChatActivity = getActivity(RobotVoiceController.this);
                        robotChatActivity.updateHypermeida(message.hyperurl, message.hyperhtml);

                    }
                    RobotChatActivity robotChatActivity = getActivity(RobotVoiceController.this);
                    robotChatActivity.setMsgLoaded();
                } else if (1 == superMsgType) {
                    if (11 == msgType) {
                        getActivity(RobotVoiceController.this).setTextContent(message.msgContent, 6);
                    }
                }
            }
        });
    }

    /**
     * 打开聊天界面
     *
     * @param id 聊天界面id
     */
    public void openChatPage(String id) {
        try {
            if(TextUtils.isEmpty(id)){
                return;
            }
            String url = "exampleapp://chat?oId=" + id;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "缺少必要组件", Toast.LENGTH_SHORT).show();
        }
    }
}
