/*
 * Shows the sessions from SessionRepository in a grid as quick picks. The list is fetched on a
 * pool thread, stored in mSummaryList and handed to the adapter on the main thread. Tapping the
 * entry whose summaryId is "more" clears selectedList and replaces this screen with the full
 * summary screen. Tapping any other entry sends that one summary through ChatManager with an empty
 * description, provided ChatSdk has a session, and then closes the screen.
 */
package cn.lorrolor.conversationsum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.chat.ChatSdk;
import app.chat.summary.SummaryOftenAdapter;
import app.message3.SummaryMessage;
import app.network.ThreadPoolManager;
import app.session.SessionRepository;
import app.summary2.ConversationSummary;
import chat.ui.ChatManager;

import cn.lorrolor.base.NBaseActivity;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

public class ConversationSumOftenActivity extends NBaseActivity implements View.OnClickListener {


    private ImageView sum_often_close;
    private GridView gv_sum_often;
    private SummaryOftenAdapter mSummaryAdapter;
    private List<ConversationSummary> mSummaryList;

    @Override
    public int getLayoutId() {
        return R.layout.nt_activity_sum_often;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window fill the screen in both directions.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        initViews();
        getLastSummary();
    }


    private void getLastSummary() {
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {

            @Override
            public void run() {
                // This is read on a pool thread. showOftenSummaries then moves the adapter update
                // to the main thread.
                List<ConversationSummary> listData = SessionRepository.getInstance().listSessions();
                showOftenSummaries(listData);
            }
        });
    }

    private void initViews() {
        sum_often_close = findViewById(R.id.sum_often_close);
        sum_often_close.setOnClickListener(this);
        gv_sum_often = findViewById(R.id.gv_sum_often);
        mSummaryAdapter = new SummaryOftenAdapter(this);
        gv_sum_often.setAdapter(mSummaryAdapter);

        gv_sum_often.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mSummaryList stays null until loading finishes, so taps before then do nothing.
                if (mSummaryList != null) {
                    try {
                        ConversationSummary bean = mSummaryList.get(position);
                        if ("more".equals(bean.summaryId)) {
                            // Clearing here means the full summary screen starts with nothing
                            // chosen.
                            if (selectedList != null && selectedList.size() != 0) {
                                selectedList.clear();
                            }
                            Intent intent = new Intent(ConversationSumOftenActivity.this, ConversationSumAllActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // Wraps the single tapped summary as a one-element list for
                            // sendFileMessages.
                            SummaryMessage.SummaryEntry bean1 = new SummaryMessage.SummaryEntry();
                            bean1.id = bean.summaryId;
                            bean1.content = bean.content;
                            List<SummaryMessage.SummaryEntry> selectedSummaries = new ArrayList<>();
                            selectedSummaries.add(bean1);
                            // Without a session nothing is sent, but the screen still closes.
                            if (null != ChatSdk.getSession()) {
                                ChatManager.getInstance().sendFileMessages(ChatSdk.currentUserId, selectedSummaries, "");
                            }
                            finish();
                        }

                    } catch (Exception e) {
                        // An exception, for example an out-of-range position, is only printed, and
                        // the screen stays open.
                        e.printStackTrace();
                    }
                }
            }
        });
    }



    private void showOftenSummaries(final List lastSummarys) {
        // The field is set on the calling pool thread, while the adapter update is posted to the
        // main thread.
        this.mSummaryList = lastSummarys;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSummaryAdapter.setItems(lastSummarys);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.sum_often_close == id) {
            finish();
        }
    }
}
