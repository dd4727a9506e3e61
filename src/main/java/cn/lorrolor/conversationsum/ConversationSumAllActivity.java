/*
 * Loads pinned sessions on a pool thread and turns each into a SummaryBean whose nested children
 * are flattened into one detail list, then appends a trailing "已选择" entry. The top grid shows
 * these entries, and the lower grid shows the details of the chosen entry. Tapping a detail
 * toggles its selected flag and its membership in selectedList, and choosing the trailing entry
 * shows selectedList itself. selectedSummary and isLastSelected record the current choice so
 * onResume can rebuild the lower grid. The next button needs a non-empty selectedList and opens
 * the upload screen with request code 2000, and any result for that request finishes this screen
 * as well.
 */
package cn.lorrolor.conversationsum;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.chat.summary.SummaryAllAdapter;
import app.chat.summary.SummaryDetailAdapter;
import app.network.ThreadPoolManager;
import app.session.SessionRepository;
import app.summary.SummaryBean;
import app.summary2.ConversationSummary;

import cn.lorrolor.base.NBaseActivity;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationSumAllActivity extends NBaseActivity implements View.OnClickListener {

    private RelativeLayout rl_sum_finish;
    private TextView tv_sum_next;

    private SummaryAllAdapter topAdapter = null;
    private SummaryDetailAdapter allAdapter = null;

    private GridView sumGrid;
    private GridView allGrid;

    /**
     * summaries holds one bean per pinned session plus the trailing entry. children is scratch
     * space that parseChildren fills and updateSummaries copies and empties for each session.
     */
    List<SummaryBean> summaries = new ArrayList<>();
    List<SummaryBean> children = new ArrayList<>();

    /**
     * selectedSummary is the highlighted top entry, and isLastSelected is true when that entry is
     * the trailing one, so the lower grid lists selectedList.
     */
    private SummaryBean selectedSummary;
    private boolean isLastSelected;

    @Override
    public int getLayoutId() {
        return R.layout.nt_activity_sum_all_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        getAllSummarys();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the lower grid from the current choice whenever the screen comes back to the
        // front. Both null checks skip this until loading has picked a summary.
        if (null != allAdapter && null != selectedSummary) {
            allAdapter.setItems(isLastSelected ? selectedList : selectedSummary.getDetailList());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2000 is the request code used for the upload screen in onClick. Any result code,
        // including a cancel, closes this screen too.
        if (requestCode == 2000) {
            finish();
        }
    }

    private int dpToPx(float f) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 70dp at density
        // 2.75 gives 192.5 + 0.5 = 193.
        return (int) (f * density + 0.5f);
    }


    private void initViews() {
        rl_sum_finish = findViewById(R.id.rl_sum_finish);
        rl_sum_finish.setOnClickListener(this);
        sumGrid = findViewById(R.id.hl_sum);
        topAdapter = new SummaryAllAdapter(this);
        sumGrid.setAdapter(topAdapter);
        tv_sum_next = findViewById(R.id.tv_sum_next);
        tv_sum_next.setOnClickListener(this);

        allGrid = findViewById(R.id.gv_sum_all);
        allAdapter = new SummaryDetailAdapter(this);
        allGrid.setAdapter(allAdapter);


        /**
         * 顶部总结列表点击
         */
        sumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every flag first so that only the tapped top entry stays highlighted.
                for (SummaryBean bean : summaries) {
                    bean.setSelected(false);
                }
                selectedSummary = summaries.get(position);
                selectedSummary.setSelected(true);
                topAdapter.setItems(summaries);
                /**
                 *
                 * 最后一个，为已选
                 *
                 */
                if (summaries.size() == position + 1) {
                    isLastSelected = true;
                    allAdapter.setItems(selectedList);
                } else {
                    isLastSelected = false;
                    allAdapter.setItems(selectedSummary.getDetailList());
                }

            }
        });
        allGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("咨询总结测试", "position :" + position + "  id :" + id + "  view:" + view.getClass().getName());
                // The background of the tapped cell is changed directly, which gives feedback
                // without rebuilding the adapter.
                TextView textView = view.findViewById(R.id.con_sum_all_detail_item);
                SummaryBean item;
                // The item is taken from whichever list the lower grid currently shows, so
                // position indexes that list.
                if (isLastSelected) {
                    item = selectedList.get(position);
                    allAdapter.setItems(selectedList);
                } else {
                    item = selectedSummary.getDetailList().get(position);
                }

                // The flag and the membership in selectedList are toggled together, so a second
                // tap undoes the first.
                if (item.isSelected()) {
                    textView.setBackgroundResource(R.drawable.nt_sum_unselected_shape);
                    item.setSelected(false);
                    selectedList.remove(item);
                } else {
                    textView.setBackgroundResource(R.drawable.nt_sum_selected_shape);
                    item.setSelected(true);
                    selectedList.add(item);
                }
                // While selectedList is shown, a deselect shrinks it, and the grid must be
                // rebuilt. For example, three cells become two.
                if (isLastSelected) {
                    allAdapter.setItems(selectedList);
                }
            }
        });


    }

    private void getAllSummarys() {
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                // This runs on a pool thread. updateSummaries posts its view work back through
                // runOnUiThread.
                List lastSummary = SessionRepository.getInstance().listPinnedSessions();
                updateSummaries(lastSummary);
            }
        });

    }

    private void updateSummaries(List pinnedSessions) {
        // This is an unchecked cast of a raw list. An element that is not a ConversationSummary
        // throws ClassCastException in the loop below.
        List<ConversationSummary> listData = pinnedSessions;
        if (listData != null) {
            for (ConversationSummary data : listData) {
                SummaryBean summaryBean = new SummaryBean();
                summaryBean.setSummaryId(data.summaryId);
                summaryBean.setContent(data.content);
                // A null or empty children string skips parsing, so the bean keeps no detail list
                // of its own.
                if (!TextUtils.isEmpty(data.children)) {
                    try {
                        parseChildren(new JSONArray(data.children));
                        // The copy is needed because children.clear() below would otherwise empty
                        // the bean's list.
                        List<SummaryBean> detailList = new ArrayList<>();
                        detailList.addAll(children);
                        summaryBean.setDetailList(detailList);
                        children.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                summaries.add(summaryBean);
            }
            // The trailing entry is always appended last, and the click handler relies on that
            // position.
            SummaryBean selectBean = new SummaryBean();
            selectBean.setSummaryId("moresum");
            selectBean.setContent("已选择");
            summaries.add(selectBean);
            // Both posts run in order on the main thread. The first sizes the top grid to the
            // entry count, and the second selects the first entry.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshGridLayout();
                }
            });
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (topAdapter != null) {
                        // summaries holds at least the trailing entry, so get(0) has an element.
                        selectedSummary = summaries.get(0);
                        selectedSummary.setSelected(true);
                        topAdapter.setItems(summaries);
                        allAdapter.setItems(selectedSummary.getDetailList());
                    }

                }
            });
            Logger.d("全部数据: " + summaries.toString());
        }
    }

    /**
     * An entry without a "children" array is added as a leaf. A malformed entry throws, and the
     * catch ends this level only, so the caller's loop carries on.
     */
    private void parseChildren(JSONArray array) {

        try {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                SummaryBean detail = new SummaryBean();
                detail.setSummaryId(jsonObject.optString("summaryid"));
                detail.setContent(jsonObject.optString("content"));
                // Nested entries are appended depth-first into the same flat list, right after
                // their parent. For example, [A{children:[B]}, C] yields A, B, C.
                JSONArray children1 = jsonObject.optJSONArray("children");
                children.add(detail);
                if (children1 != null && children1.length() != 0) {
                    parseChildren(children1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void refreshGridLayout() {
        int itemWidth = dpToPx(70);
        int spacing = dpToPx(0);
        int count = summaries.size();
        // The total width is (itemWidth + spacing) * count, which puts every entry in one row. For
        // example, four entries at 193px give 772px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((itemWidth + spacing) * count, LinearLayout.LayoutParams.MATCH_PARENT);
        sumGrid.setLayoutParams(params);
        sumGrid.setColumnWidth(itemWidth);
        sumGrid.setHorizontalSpacing(spacing);
        sumGrid.setStretchMode(GridView.NO_STRETCH);
        // One column per entry keeps the grid a single horizontal row.
        sumGrid.setNumColumns(count);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.rl_sum_finish == id) {
            // Closing discards the current selection.
            if (selectedList != null && selectedList.size() != 0) {
                selectedList.clear();
            }
            finish();
        } else if (R.id.tv_sum_next == id) {
            // At least one detail must be selected before moving on to upload.
            if (selectedList.size() == 0) {
                Toast.makeText(this, "请选择总结类型", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(this, ConversationSumUploadActivity.class);
            startActivityForResult(intent, 2000);
        }
    }
}
