/*
 * Shows selectedList for review, takes an optional description of up to 240 characters, and sends
 * the chosen summaries. Tapping a grid item toggles its selected flag and removes it or adds it
 * again. DescriptionWatcher updates a counter as the text changes and warns once the limit is
 * passed. Commit requires a non-empty selection and a valid length, maps each bean to a
 * SummaryMessage.SummaryEntry, and sends them with the description through ChatManager if a
 * session exists. It then finishes, which also closes the full summary screen waiting on request
 * 2000.
 */
package cn.lorrolor.conversationsum;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.chat.ChatSdk;
import app.chat.summary.SummaryDetailAdapter;
import app.message3.SummaryMessage;
import app.summary.SummaryBean;
import chat.ui.ChatManager;

import cn.lorrolor.base.NBaseActivity;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:上传
 */

public class ConversationSumUploadActivity extends NBaseActivity implements View.OnClickListener {

    private EditText descriptionInput;
    private TextView descriptionCount;
    private GridView uploadGrid;
    private SummaryDetailAdapter uploadAdapter;
    private TextView commitButton;
    private RelativeLayout finishLayout;

    @Override
    public int getLayoutId() {
        return R.layout.nt_activity_sum_upload_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }


    private void initViews() {
        DescriptionWatcher watcher = new DescriptionWatcher();
        commitButton = findViewById(R.id.tv_sum_commit);
        commitButton.setOnClickListener(this);
        finishLayout = findViewById(R.id.rl_sum_finish);
        finishLayout.setOnClickListener(this);
        descriptionInput = findViewById(R.id.et_des);
        descriptionInput.addTextChangedListener(watcher);
        descriptionCount = findViewById(R.id.tv_sum_des_count);
        uploadGrid = findViewById(R.id.gv_sum_upload);
        uploadAdapter = new SummaryDetailAdapter(this);
        uploadGrid.setAdapter(uploadAdapter);
        Log.i("总结上传测试", "selectList: " + selectedList.toString());
        // The grid starts out listing exactly selectedList.
        uploadAdapter.setItems(selectedList);
        uploadGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell background is changed directly so the toggle shows at once.
                TextView textView = view.findViewById(R.id.con_sum_all_detail_item);
                SummaryBean item = selectedList.get(position);
                // Items added on the full summary screen carry a true flag, so the first tap on
                // them takes the deselect branch.
                if (item.isSelected()) {
                    textView.setBackgroundResource(R.drawable.nt_sum_unselected_shape);
                    item.setSelected(false);
                    selectedList.remove(position);
                    selectedList.remove(item);
                    // The grid is rebuilt so the removed cell disappears.
                    uploadAdapter.setItems(selectedList);
                } else {
                    textView.setBackgroundResource(R.drawable.nt_sum_selected_shape);
                    item.setSelected(true);
                    selectedList.add(item);
                }
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.rl_sum_finish == id) {
            finish();
        } else if (R.id.tv_sum_commit == id) {
            // An empty selection is refused, just as on the previous screen.
            if (selectedList.size() == 0) {
                Toast.makeText(this, "请选择总结类型", Toast.LENGTH_SHORT).show();
                return;
            }
            // Trimming means surrounding spaces do not count. For example, 240 characters plus a
            // trailing space make the watcher warn at 241, yet commit accepts them.
            String description = descriptionInput.getText().toString().trim();
            // An empty description is allowed and is sent as an empty string.
            if (!TextUtils.isEmpty(description) && description.length() > 240) {
                Toast.makeText(this, "字数超过限制", Toast.LENGTH_SHORT).show();
                return;
            }
            List<SummaryMessage.SummaryEntry> selectedSummaries = new ArrayList<>();
            for (SummaryBean bean : selectedList) {
                SummaryMessage.SummaryEntry bean1 = new SummaryMessage.SummaryEntry();
                bean1.id = bean.getSummaryId();
                bean1.content = bean.getContent();
                selectedSummaries.add(bean1);
            }
            // Without a session nothing is sent, but the screen still finishes.
            if (null != ChatSdk.getSession()) {
                ChatManager.getInstance().sendFileMessages(ChatSdk.currentUserId, selectedSummaries, description);
            }
            finish();
        }
    }

    /**
     * DescriptionWatcher reacts only in onTextChanged, and the other two callbacks are left empty.
     */
    public class DescriptionWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter reads, for example, "57/240". Past 240 it keeps its last value, and each
            // further change shows the toast again.
            if (s.length() <= 240) {
                descriptionCount.setText(String.valueOf(s.length()) + "/240");
            } else {
                Toast.makeText(ConversationSumUploadActivity.this, "字数超过限制", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
