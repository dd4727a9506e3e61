/*
 * The rating screen first checks that a conversation exists and has not been rated, then loads the
 * rating settings on a pool thread and builds one radio group per item on the UI thread. itemList
 * and optionGroups are parallel lists filled together by showItems and read by index in submit.
 * submit turns each group's checked button back into its option, sends all items with the remark
 * on a pool thread, marks the conversation rated and finishes with RESULT_OK.
 */
package cn.lorrolor.evaluation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.evaluation.EvaluationConfig;
import app.evaluation.EvaluationItemData;
import app.message3.EvaluationMessage;
import app.network.ThreadPoolManager;
import app.util.ToastManager;
import chat.ui.ChatManager;
import cn.lorrolor.base.NBaseActivity;
import com.lorrolor.xnchatui.R;
import conversation.ConversationRecord;
import im.conversation.ImSessionManager;
import logging.Logger;

/**
 * 满意度评价页：评价项来自 EvaluationConfig（setting_server 的 /evaluation 接口），每项单选一个选项，
 * 可附留言，提交后通过 ChatManager.sendMessageWithOptions 发给服务器。
 */
public class EvaluationActivity extends NBaseActivity {

    public LinearLayout itemsLayout;
    public EditText remarkEdit;
    public Button submitButton;
    /**
     * One group per shown item, in the order of itemList.
     */
    public List<RadioGroup> optionGroups = new ArrayList<>();
    /**
     * Same order and length as optionGroups; submit pairs the two by index.
     */
    public List<EvaluationItemData> itemList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.nt_activity_valuationpage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView backIcon = findView(R.id.nt_iv_chat_keyback);
        itemsLayout = findView(R.id.ll_valuation_items);
        remarkEdit = findView(R.id.et_valuation_remark);
        submitButton = findView(R.id.bt_valuation_submit);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        final ChatSession session = ChatSdk.getSession();
        // Without a session or conversation id nothing is loaded; the screen closes with the "no
        // evaluation" message.
        if (session == null || TextUtils.isEmpty(session.converId)) {
            ToastManager.getInstance().showSafely(this, getString(R.string.xn_noevaluate));
            finish();
            return;
        }
        ConversationRecord record = ChatManager.getInstance().getCurrentConversation();
        // Any non-zero evaluate status closes the screen with the "already evaluated" message
        // before loading.
        if (record != null && record.getEvaluateStatus() != 0) {
            ToastManager.getInstance().showSafely(this, getString(R.string.xn_evaluate_yet));
            finish();
            return;
        }
        // Kept off until showItems has filled the lists and turns it on again, so submit cannot
        // run on a half-built screen.
        submitButton.setEnabled(false);
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                // Loading is blocking work, so it runs on the cached pool and only the view
                // building goes back to the UI thread.
                final EvaluationConfig config = ImSessionManager.getInstance().getServiceLocator().getSessionManager();
                // loadSettings only appends to items, so the previous load is dropped first.
                config.items.clear();
                config.loadSettings(session.converId, session.templateId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have been closed while loading; its views are then not
                        // touched.
                        if (isFinishing()) {
                            return;
                        }
                        showItems(config);
                    }
                });
            }
        });
    }

    /**
     * 显示评价项：标题加一组单选项；默认选项（isDefault 1）预先选中，无效选项（useable 0）不显示。
     */
    public final void showItems(EvaluationConfig config) {
        // Clearing first lets a repeated call rebuild the screen without duplicate groups.
        itemList.clear();
        optionGroups.clear();
        itemsLayout.removeAllViews();
        // A disabled configuration or one with no items closes the screen with the "no evaluation"
        // message.
        if (!config.enabled || config.items.isEmpty()) {
            ToastManager.getInstance().showSafely(this, getString(R.string.xn_noevaluate));
            finish();
            return;
        }
        if (!TextUtils.isEmpty(config.buttonText)) {
            submitButton.setText(config.buttonText);
        }
        for (EvaluationItemData item : config.items) {
            TextView title = new TextView(this);
            title.setText(TextUtils.isEmpty(item.title) ? item.content : item.title);
            title.setTextSize(15);
            title.setPadding(0, 16, 0, 8);
            itemsLayout.addView(title);

            RadioGroup group = new RadioGroup(this);
            group.setOrientation(RadioGroup.VERTICAL);
            // optionContents, useableFlags, defaultFlags and optionJsons are read at the same
            // index i, so they must be equally long.
            for (int i = 0; i < item.optionContents.size(); i++) {
                if (item.useableFlags.get(i) == 0) {
                    continue;
                }
                RadioButton button = new RadioButton(this);
                // A unique id lets check and getCheckedRadioButtonId find the button; the tag
                // keeps the index i, which can differ from the position in the group: with options
                // 0, 1, 2 and 1 not usable, the buttons are tagged 0 and 2.
                button.setId(View.generateViewId());
                button.setTag(i);
                button.setText(item.optionContents.get(i));
                group.addView(button);
                // A group holds one selection, so when several options are defaults the last one
                // checked stays selected.
                if (item.defaultFlags.get(i) == 1) {
                    group.check(button.getId());
                }
            }
            itemsLayout.addView(group);
            itemList.add(item);
            optionGroups.add(group);
        }
        submitButton.setEnabled(true);
    }

    /**
     * 提交评价：每一项都必须选中一个选项，否则提示该项并不提交。
     */
    public final void submit() {
        final List<EvaluationMessage.EvaluationItem> evaluationItems = new ArrayList<>();
        for (int index = 0; index < itemList.size(); index++) {
            EvaluationItemData data = itemList.get(index);
            RadioGroup group = optionGroups.get(index);
            // With nothing checked the id is View.NO_ID and findViewById gives null, so the item
            // is named in a toast and nothing is sent.
            View checked = group.findViewById(group.getCheckedRadioButtonId());
            if (checked == null) {
                ToastManager.getInstance().showSafely(this, getString(R.string.xn_valuation_choose,
                        TextUtils.isEmpty(data.title) ? data.content : data.title));
                return;
            }
            // The tag is the original option index, so content and option JSON come from the same
            // option as the chosen button.
            int option = (Integer) checked.getTag();
            EvaluationMessage.EvaluationItem item = new EvaluationMessage.EvaluationItem();
            item.itemId = data.itemId;
            item.title = data.title;
            item.content = data.optionContents.get(option);
            item.rank = data.rank;
            item.optionType = data.optionType;
            item.result = data.result;
            item.options.add(data.optionJsons.get(option));
            evaluationItems.add(item);
        }
        // Trimmed; an empty remark is sent as it is.
        final String remark = remarkEdit.getText().toString().trim();
        submitButton.setEnabled(false);
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                Logger.tag("评价").log("提交评价: %d 项, 留言: %s", evaluationItems.size(), remark);
                // Sent on a pool thread; the screen neither waits for it nor learns whether it
                // succeeded.
                ChatManager.getInstance().sendMessageWithOptions(1, remark,
                        evaluationItems.toArray(new EvaluationMessage.EvaluationItem[0]));
            }
        });
        // The conversation is marked rated at once, independently of whether the send succeeds.
        ConversationRecord record = ChatManager.getInstance().getCurrentConversation();
        if (record != null) {
            record.setEvaluated(1);
        }
        // ChatActivity closes the chat window for REQUEST_EVALUATE whatever the result code, so
        // RESULT_OK only tells it the rating was submitted.
        setResult(RESULT_OK);
        finish();
    }
}
