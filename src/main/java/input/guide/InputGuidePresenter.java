/*
 * Connects edit-text changes to guide requests and delivers their results back to the edit view on
 * this handler's thread. onTextChanged posts a GuideRequestTask when guides are allowed. The task
 * calls showGuide from a pool thread, which forwards the result as message 13, and handleMessage
 * shows it only if its question still equals the current edit text. The static enabled flag is
 * shared by all instances and persisted under ENABLE_INPUT_GUIDE.
 */
package input.guide;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import app.chat2.ChatSdk;
import app.ref.WeakRefHandler;
import im.conversation.ImSessionManager;

public class InputGuidePresenter extends WeakRefHandler<InputEditView> implements InputGuideView<Object, InputEditView> {

    /**
     * Overwritten from storage whenever a presenter is constructed.
     */
    public static boolean enabled = true;
    public InputGuidePresenter(Context context, InputEditView target) {
        super(context, target);
        init(context);
    }

    public final void init(Context context) {
        loadEnabled();
        initBackend(context);
    }

    /**
     * 从持久化设置中读取“输入引导”的设置
     */
    public static boolean loadEnabled() {
        // Defaults to false when nothing is stored, so guides stay off until setEnabled(true) has
        // been saved.
        enabled = (boolean) ImSessionManager.getInstance().readStoredValue("ENABLE_INPUT_GUIDE", false, "ENABLE_INPUT_GUIDE");
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        InputGuidePresenter.enabled = enabled;
        ImSessionManager.getInstance().writeStoredValue("ENABLE_INPUT_GUIDE", enabled, "ENABLE_INPUT_GUIDE");
    }

    public final void initBackend(Context context) {
        ChatSdk.getInstance().clearEntries();
    }


    @Override
    public boolean isInputGuideEnabled() {
        return true;
    }

    @Override
    public void showGuide(GuideResult result) {

        // Called from a pool thread. Requests are neither debounced nor cancelled and can finish
        // out of order, so results for text the user has since changed are dropped in handleMessage.
        // A null edit view only matches a null question.
        if(result==null || result.getGuides()==null)
            return;
        sendMessage(Message.obtain(this, 13, result));
    }


    public final void scheduleRequest(String keyword) {
        scheduleRequestDelayed(keyword, 0);
    }

    /**
     * Posting makes the task's run execute on this handler's thread; the network call itself then
     * moves to the pool.
     */
    public final void scheduleRequestDelayed(String keyword, long delay) {
        Runnable task = new GuideRequestTask(this, keyword);
        postDelayed(task, delay);
    }

    @Override
    public void onTextChanged(String s) {
        if (!isGuideAllowed()) {
            // 用户未开启引导
            return;
        }
        scheduleRequest(s);
    }

    public final boolean isGuideAllowed() {
        // Both the server chat config (enableInputGuide == 1) and the local enabled flag must
        // allow guides.
        return ImSessionManager.getInstance().getServiceLocator().getMessageRegistry().chatConfig.enableInputGuide == 1 && enabled;
    }

    public final boolean matchesEditContent(String data){
        return TextUtils.equals(data, currentEditContent());
    }


    @Override
    public void handleMessage(Message msg) {
        // Runs on the handler thread, so currentEditContent reads the view there.
        if (msg.what == 13) {
            GuideResult holder = (GuideResult) msg.obj;
            if (!matchesEditContent(holder.getQuestion()))
                return;
            dispatchGuides(holder);
        }
    }


    /**
     * Returns null when the target view is no longer held.
     */
    public final String currentEditContent() {
        if (null != getTarget()) {
            return getTarget().getEditContent();
        }
        return null;
    }

    public final void dispatchGuides(GuideResult result) {
        if (null != getTarget()) {
            getTarget().showGuides(result);
        }
    }


}
