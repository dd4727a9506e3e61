/*
 * Builds and drives the chat plus-menu of functions such as album, camera, video, emoji, transfer
 * and evaluation. buildFunctionList refills the robot-entry list on app.chat2.ChatSdk according to
 * ChatSdk.logLevel and the chat window config, then showFunctionMenu registers a click handler
 * with PlusFunctionHandler over those entries. A click passes queue and blacklist checks and
 * canOpenFunction, which may prompt for camera or video permissions or send an evaluation invite.
 * Only then does it start an activity or notify a listener held by ChatManager. State is shared
 * through the singleton, the config's transferEnabled flag and ChatSdk's queue of permissions to
 * request.
 */
package chat.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.lorrolor.album.ShowAlbumActivity;
import cn.lorrolor.evaluation.EvaluationActivity;
import cn.lorrolor.transferandInvite.TransferActivity;
import cn.lorrolor.utils.common.XNGeneralDialog;
import cn.lorrolor.video.RecordVideoActivity;

import com.lorrolor.xnchatui.R;

import config.ChatWindowConfig;
import conversation.ConversationRecord;
import im.conversation.ImSessionManager;
import app.permission.PermissionChecker;
import chat.plus.FunctionItem;
import chat.plus.PlusFunctionHandler;
import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

public class ChatFunctionManager {
    /**
     * Created by getInstance on its first call and reused after that.
     */
    public static ChatFunctionManager instance;
    /**
     * Written by the dialog confirm callbacks in requestFunctionPermission and returned from it.
     * Within this class only false is ever stored, because those calls pass a requestCode other
     * than 50003.
     */
    public boolean permissionGranted = false;
    public ToastManager toaster = new ToastManager();

    /**
     * Static forwarders to the instance methods; the click listener in showFunctionMenu reaches
     * canOpenFunction through the first one.
     */
    public static boolean checkFunctionAccess(ChatFunctionManager manager, Context context, String functionName, FunctionItem item) {
        return manager.canOpenFunction(context, functionName, item);
    }

    public static boolean requestCameraPermissionsFor(ChatFunctionManager manager, Context context, String[] permissions, int requestCode) {
        return manager.requestCameraPermissions(context, permissions, requestCode);
    }

    public static boolean requestVideoPermissionsFor(ChatFunctionManager manager, Context context, String[] permissions, int requestCode) {
        return manager.requestVideoPermissions(context, permissions, requestCode);
    }

    public static ChatFunctionManager getInstance() {
        if (instance == null) {
            instance = new ChatFunctionManager();
        }
        return instance;
    }

    /**
     * Returns true for any name not handled here. Camera and video defer to
     * requestFunctionPermission, while the evaluation invite and a blocked evaluation return
     * false, so the click handler stops.
     */
    public final boolean canOpenFunction(Context context, String functionName, FunctionItem item) {
        boolean shouldOpen = true;
        Resources resources = context.getResources();
        if (functionName.equals(resources.getString(R.string.xn_function_camera))
                || functionName.equals(resources.getString(R.string.xn_function_video))) {
            shouldOpen = requestFunctionPermission(context, functionName);
        } else {
            if (functionName.equals(context.getResources().getString(R.string.xn_function_conversation_evaluate))) {
                // The evaluation invite opens no screen: it sends a typing message for the current
                // conversation id and a system notice tagged "evaluate", then returns false.
                ImSessionManager.getInstance().sendTypingMessage(ChatSdk.getSession().converId);
                ChatManager.getInstance().sendSystemNotice("evaluate", context.getResources().getString(R.string.xn_app_inviteevaluate));
                shouldOpen = false;
            } else if (functionName.equals(resources.getString(R.string.xn_function_evaluate))) {
                // The evaluation checks run only when logLevel is 2; at any other level evaluate
                // opens.
                if (ChatSdk.logLevel == 2) {
                    ConversationRecord record = ChatManager.getInstance().getCurrentConversation();
                    // Example: a record with canEvaluate() false and status 0 gets the
                    // no-evaluation toast, and a record with status 1 gets the already-evaluated
                    // toast. Both hide the item and return false, while a null record reaches the
                    // else branch and opens.
                    if (record != null && !record.canEvaluate() && record.getEvaluateStatus() == 0) {
                        ToastManager.getInstance().showSafely(context, context.getResources().getString(R.string.xn_noevaluate));
                        item.visible = false;
                        shouldOpen = false;
                    } else if (record != null && record.getEvaluateStatus() == 1) {
                        Toast.makeText(context, context.getResources().getString(R.string.xn_evaluate_yet), Toast.LENGTH_SHORT).show();
                        item.visible = false;
                        shouldOpen = false;
                    } else {
                        shouldOpen = true;
                    }
                }
            }
        }
        return shouldOpen;
    }


    /**
     * Returns null when there is no ChatSdk session or no chat state, after the robot entries have
     * already been cleared.
     */
    public ArrayList<FunctionItem> buildFunctionList(Context context) {

        app.chat2.ChatSdk.getInstance().clearRobotEntries();

        ChatSession converState = ChatSdk.getSession();
        if (converState == null) {
            return null;
        }
        im.session.ChatSession chatState = ChatManager.getInstance().getChatState();
        // Fetched before the chat-state check but used only after it; each of its flags is
        // compared to 1 to pick the entries below.
        ChatWindowConfig config = ImSessionManager.getInstance().getServiceLocator().getMessageRegistry().chatConfig;
        if (chatState == null) {
            return null;
        }

        if (config.imageEnabled == 1 && ChatSdk.logLevel == 2) {
            app.chat2.ChatSdk.getInstance().addEntry(null, context.getString(R.string.xn_function_album), R.drawable.nt_new_chat_album_style, false, 1);
            app.chat2.ChatSdk.getInstance().addEntry(RecordVideoActivity.class, context.getString(R.string.xn_function_camera), R.drawable.nt_new_chat_camera_style, false, 1);
        }
        // Level 1 always gets album, emoji and transfer. Here transferEnabled only picks the
        // transfer icon; the click handler checks it again before starting TransferActivity. The
        // invite-evaluate entry is skipped when shopFlag is 101.
        if (ChatSdk.logLevel == 1) {
            app.chat2.ChatSdk.getInstance().addEntry(null, context.getString(R.string.xn_function_album), R.drawable.nt_chat_album_kf, false, 1);
            app.chat2.ChatSdk.getInstance().addEntry(null, context.getString(R.string.xn_function_emoji), R.drawable.nt_chat_emoji_kf, false, 1);
            if (ImSessionManager.getInstance().getServiceLocator().getMessageRegistry().chatConfig.transferEnabled == 1)
                app.chat2.ChatSdk.getInstance().addEntry(TransferActivity.class, context.getString(R.string.xn_function_transfer), R.drawable.xn_function_transfer_new, false, 1);
            else
                app.chat2.ChatSdk.getInstance().addEntry(TransferActivity.class, context.getString(R.string.xn_function_transfer), R.drawable.xn_function_notransfer, false, 1);
            /* 客服显示转移业务 和邀请评价*/
            if (converState.shopFlag != 101) {
                app.chat2.ChatSdk.getInstance().addEntry(null, context.getString(R.string.xn_function_conversation_evaluate), R.drawable.nt_chat_invite_evaluate_kf, false, 1);
            }
        }

        if (ChatSdk.logLevel == 2) {/* 访客功能展示 评价和视频*/
            if (config.videoEnabled == 1) {
                app.chat2.ChatSdk.getInstance().addEntry(RecordVideoActivity.class, context.getString(R.string.xn_function_video), R.drawable.nt_new_chat_video_style, false, 1);
            }
            if (config.evaluateEnabled == 1) {
                app.chat2.ChatSdk.getInstance().addEntry(EvaluationActivity.class, context.getString(R.string.xn_function_evaluate), R.drawable.nt_new_chat_evaluate_style, false, 1);
            }
        }
        /* 访客表情展示 */
        if (config.emojiEnabled == 1 && ChatSdk.logLevel == 2) {
            app.chat2.ChatSdk.getInstance().addEntry(null, context.getString(R.string.xn_function_emoji), R.drawable.nt_new_chat_emoji_style, false, 1);
        }
        // Copies at most five items from getRobotEntries in list order. The size check runs before
        // each add, so from a list of seven only the first five are kept.
        ArrayList<FunctionItem> functions = new ArrayList<FunctionItem>();
        List<FunctionItem> entries = app.chat2.ChatSdk.getInstance().getRobotEntries();
        for (int i = 0; i < entries.size(); i++) {
            FunctionItem item = entries.get(i);
            if (functions.size() >= 5) {
                break;
            }
            functions.add(item);
        }
        // The click handler is registered over the full entry lists, not only the five items
        // returned.
        showFunctionMenu(context);
        return functions;
    }

    /**
     * Matches by title. The item is shown only for a current conversation with status 0 and
     * canEvaluate() true; every other case, including no conversation, hides it.
     */
    public void refreshEvaluateState(Context context) {
        List<FunctionItem> entries = app.chat2.ChatSdk.getInstance().getRobotEntries();
        for (FunctionItem item : entries) {
            if (item.title.equals(context.getApplicationContext().getResources().getString(R.string.xn_function_evaluate))) {
                ConversationRecord conversationRecord = ChatManager.getInstance().getCurrentConversation();
                if (conversationRecord != null && conversationRecord.getEvaluateStatus() == 0 && conversationRecord.canEvaluate()) {
                    item.visible = true;
                } else {
                    item.visible = false;
                }
            }
        }
    }


    /**
     * Returns true only when requestCode is 50003 and, below Android 6.0, the camera check passes.
     * Otherwise it returns false after either a toast (below 6.0) or a runtime request under code
     * 1007, whose outcome arrives later in the Activity's permission callback. The permissions
     * queued in ChatSdk are what get requested, not the argument. context must be an Activity, and
     * permissions needs at least two entries.
     */
    public final boolean requestCameraPermissions(Context context, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 这个说明系统版本在6.0之下，不需要动态获取权限，但是打不开相机是手机权限被禁止
            if (!PermissionChecker.isCameraAvailable()) {
                // 系统禁用相机权限
                return false;
            }
        }
        if (requestCode == 50003) {
            return true;
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // 这个说明系统版本在6.0之下，不需要动态获取权限，但是打不开相机是手机权限被禁止
                toaster.showSafely(context, context.getResources().getString(R.string.xn_toast_storecamauthority));
            } else {
                // 请求读写存储空间权限和相机权限
                ActivityCompat.requestPermissions((Activity) context, app.chat2.ChatSdk.getInstance().permissionsToRequest.toArray(new String[0]),
                        1007);
                // Emptied once the request is issued, so a later request sends only what is queued
                // after this point.
                app.chat2.ChatSdk.getInstance().permissionsToRequest.clear();
                // The rationale result is discarded; for the camera array built in
                // requestFunctionPermission, permissions[1] is CAMERA.
                ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions[1]);
            }
        }
        return false;
    }

    /**
     * Same flow as requestCameraPermissions, with the video toast and request code 1008. For the
     * array built in requestFunctionPermission, permissions[1] is RECORD_AUDIO.
     */
    public final boolean requestVideoPermissions(Context context, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 这个说明系统版本在6.0之下，不需要动态获取权限，但是打不开相机是手机权限被禁止
            if (!PermissionChecker.isCameraAvailable() || PermissionChecker.isMicrophoneAvailable(context)) {
                ToastManager.getInstance().showSafely(context, context.getResources().getString(R.string.xn_toast_videoauthority));
                return false;
            }
        }
        if (requestCode == 50003) {
            return true;
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // 这个说明系统版本在6.0之下，不需要动态获取权限，但是打不开相机是手机权限被禁止
                toaster.showSafely(context, context.getResources().getString(R.string.xn_toast_videoauthority));
            } else {
                // 请求所有权限
                ActivityCompat.requestPermissions((Activity) context, app.chat2.ChatSdk.getInstance().permissionsToRequest.toArray(new String[0]),
                        1008);
                app.chat2.ChatSdk.getInstance().permissionsToRequest.clear();
                ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions[1]);
            }
        }
        return false;
    }


    /**
     * Hides every entry titled with the evaluate string whatever the conversation state is;
     * refreshEvaluateState can show it again.
     */
    public void clearEvaluateState(Context context) {
        List<FunctionItem> entries = app.chat2.ChatSdk.getInstance().getRobotEntries();
        for (FunctionItem item : entries) {
            if (item.title.equals(context.getResources().getString(R.string.xn_function_evaluate))) {
                item.visible = false;
            }
        }
    }

    /**
     * Nothing is registered without a session. The listener captures a copy of getEntries followed
     * by getRobotEntries, so items added to ChatSdk's lists later are not seen, though changes to
     * the shared items are.
     */
    public void showFunctionMenu(final Context context) {
        final ArrayList<FunctionItem> functions = new ArrayList<FunctionItem>();
        final ChatSession session = ChatSdk.getSession();
        if (session == null) {
            return;
        }
        functions.addAll(app.chat2.ChatSdk.getInstance().getEntries());
        functions.addAll(app.chat2.ChatSdk.getInstance().getRobotEntries());

        PlusFunctionHandler.getInstance().setListener(functions, new PlusFunctionHandler.OnFunctionClickListener() {
            @Override
            public void onFunctionClick(Context context, String functionName) {
                // While queuing, every click is refused with a toast unless waiterType is 3.
                if (ChatManager.getInstance().getChatState().isQueuing && ChatManager.getInstance().getChatState().waiterType != 3) {
                    /* 用户处于排队状态时 展示toast*/
                    ToastManager.getInstance().showSafely(context, context.getResources().getString(R.string.xn_queuing_toast));
                    return;
                }
                FunctionItem item = null;
                // No break, so when two entries share a title the later one wins, and robot
                // entries come after the others.
                for (FunctionItem functionItem : functions) {
                    if (functionItem.title.equals(functionName)) {
                        item = functionItem;
                    }
                }
                if (functionName.equals(context.getResources().getString(R.string.xn_function_blacklist)) && session.forbiddend != 0) {
                    return;
                }

                // The picture function always gets a fresh item that opens ShowAlbumActivity, even
                // if no entry matched; any other unmatched name stops here.
                if (functionName.equals(context.getResources().getString(R.string.xn_function_picture))) {
                    item = new FunctionItem();
                    item.targetClass = ShowAlbumActivity.class;
                } else if (item == null) {
                    return;
                }

                // canOpenFunction may show toasts, dialogs or permission prompts; when it returns
                // false the click ends.
                if (!checkFunctionAccess(ChatFunctionManager.this, context, functionName, item)) {
                    return;
                }

                try {
                    // Checked items go to the evaluateListener, items with a target class start an
                    // activity, and the rest go to the imageListener; a null listener is skipped.
                    if (item.checked) {
                        if (ChatManager.getInstance().evaluateListener != null) {
                            ChatManager.getInstance().evaluateListener.onFunctionSelected(functionName);
                        }
                    } else if (item.targetClass != null) {
                        Intent chat_app_intent = new Intent(context, item.targetClass);
                        // Lets startActivity work even when the supplied context is not an
                        // Activity.
                        chat_app_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (functionName.equals(context.getResources().getString(R.string.xn_function_transfer))) {
                            // Transfer opens only when transferEnabled is 1, the flag
                            // setTransferFlag writes; otherwise the click does nothing.
                            if (ImSessionManager.getInstance().getServiceLocator().getMessageRegistry().chatConfig.transferEnabled == 1)
                                context.startActivity(chat_app_intent);
                        } else if (functionName.equals(context.getResources().getString(R.string.xn_function_camera))) {
                            // The camera entry opens RecordVideoActivity with isSupportRecord
                            // false, while the video entry reaches the final branch and opens it
                            // with no extra.
                            chat_app_intent.putExtra("isSupportRecord", false);
                            context.startActivity(chat_app_intent);
                        } else if (functionName.equals(context.getResources().getString(R.string.xn_function_video_chat))) {
                            // 视频聊天不在此处打开
                        } else {
                            context.startActivity(chat_app_intent);
                        }
                    } else {
                        if (ChatManager.getInstance().imageListener != null) {
                            ChatManager.getInstance().imageListener.onExtensionSelected(functionName);
                        }
                    }
                } catch (Exception e) {
                    // Any exception from dispatch or starting the activity is printed and
                    // swallowed.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Writes the shared config flag that buildFunctionList uses to pick the transfer icon and the
     * click handler uses to decide whether TransferActivity opens; 1 enables it.
     */
    public void setTransferFlag(int flag) {
        ImSessionManager.getInstance().getServiceLocator().getMessageRegistry().chatConfig.transferEnabled = flag;
    }


    /**
     * When ChatSdk.checkPermissions returns 50003, the request method's answer is returned at
     * once. Any other result shows an explanatory dialog and returns permissionGranted as it
     * already stands, because confirm runs later and only then requests permissions. Other names
     * also return the field unchanged.
     */
    public final boolean requestFunctionPermission(final Context context, String functionName) {
        Resources resources = context.getResources();
        if (functionName.equals(resources.getString(R.string.xn_function_camera))) {
            // The order matters because the request methods pass permissions[1] to the rationale
            // check.
            final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            final int result = app.chat2.ChatSdk.getInstance().checkPermissions((Activity) context, 1007, permissions);
            if (result == 50003) {
                return requestCameraPermissions(context, permissions, result);
            } else {
                XNGeneralDialog dialog = new XNGeneralDialog(context, R.style.XNDialog);
                dialog.builder(dialog, context.getResources().getString(R.string.picture_note), "下一步", null,
                        new XNGeneralDialog.CustomDialogListener() {
                            @Override
                            public void onCancel(String str) {

                            }

                            @Override
                            public void confirm(String str) {
                                permissionGranted = requestCameraPermissions(context, permissions, result);
                            }
                        }).show();
            }
        } else if (functionName.equals(resources.getString(R.string.xn_function_video))) {
            final String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            final int result = app.chat2.ChatSdk.getInstance().checkPermissions((Activity) context, 1008, permissions);
            if (result == 50003) {
                return requestVideoPermissions(context, permissions, result);
            } else {
                XNGeneralDialog dialog = new XNGeneralDialog(context, R.style.XNDialog);
                dialog.builder(dialog, context.getResources().getString(R.string.video_note), "下一步", null,
                        new XNGeneralDialog.CustomDialogListener() {
                            @Override
                            public void onCancel(String str) {

                            }

                            @Override
                            public void confirm(String str) {
                                permissionGranted = requestVideoPermissions(context, permissions, result);
                            }
                        }).show();
            }
        }

        return permissionGranted;
    }
}
