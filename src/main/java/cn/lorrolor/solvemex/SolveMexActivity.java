/*
 * Shows canned reply phrases grouped into expandable categories, filtered by a scope (0 all, 1
 * enterprise, 2 shop) chosen in a drop-down panel and saved in preferences "frss" under "item".
 * onCreate builds the views, restores the scope and loads the groups. If the session has a cached
 * list for the scope it is shown; otherwise a pool thread queries shop and enterprise groups,
 * merges them into scope 0 and caches all three lists under keys "0", "1" and "2".
 * showResponseGroups keeps the current list for search and clicks and posts the display to the UI
 * thread. Tapping a phrase sends it in the background and closes the screen.
 */
package cn.lorrolor.solvemex;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.ChatSdk;
import app.chat.ChatSession;
import app.chat.solvemex.SolveMex;
import app.chat.solvemex.SolveMexGroup;
import app.chat.solvemex.SolveMexRepository;
import app.intelligent.IntelligentAdapter;
import app.network.ThreadPoolManager;
import app.util.PrefsStore;
import cn.lorrolor.base.NBaseActivity;
import cn.lorrolor.uiview.XNExpandableListView;
import com.lorrolor.xnchatui.R;
import solvemex.SolveMexAdapter;
import solvemex.SolveMexManager;
import im.conversation.ImSessionManager;
import java.util.ArrayList;
import java.util.List;
import logging.Logger;

/**
 * 常用话术界面
 *
 */

public class SolveMexActivity extends NBaseActivity implements NBaseActivity.NetworkCallback, View.OnClickListener {

    /**
     * 话术列表
     */
    public List<SolveMexGroup> responseGroups;

    /**
     * 常用话术adapter
     */
    public SolveMexAdapter phraseAdapter;

    /**
     * listview
     */
    public XNExpandableListView phraseListView;

    /**
     * 话术列表为空的时候使用
     */
    public LinearLayout emptyListLayout1;
    /**
     * 要显示数据的时候隐藏该界面
     */
    public LinearLayout emptyLayout;
    /**
     * 显示提示无话术  或者 连接不到服务器
     */
    public TextView noDataTip;

    /**
     * 判断网络是否可用
     */
    public boolean isAvailable = true;

    @Override
    public int getLayoutId() {
        return R.layout.nt_activity_solvemex;
    }

    public RelativeLayout searchLayout;
    public RelativeLayout selectedLayout;
    public TextView selectedText;
    public EditText searchInput;
    public TextView entireTab;
    public TextView siteTab;
    public TextView shoppingTab;
    /**
     * Drop-down holding the three scope tabs; it is hidden again once a tab is chosen.
     */
    public LinearLayout selectPanel;
    /**
     * Flat list of matching phrases, shown in place of phraseListView while the search text is
     * non-empty.
     */
    public ListView searchList;

    /**
     * Scope index: 0 all, 1 enterprise, 2 shop. Its string form is also the key for the session's
     * cached lists.
     */
    public int selectedId;
    public IntelligentAdapter searchAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: restoreSelectedId writes to selectedText, which initViews assigns, and
        // loadResponses reads selectedId, which restoreSelectedId sets.
        initViews();
        restoreSelectedId();
        loadResponses();
        registerNetworkListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        ChatSession session = ChatSdk.getSession();
        // Without a session, every click on this screen is ignored, including the tabs.
        if (session == null) return;
        // Opening the panel re-derives the index from the current label and highlights the
        // matching tab in #eeeeee, with the others white. For example, label "店铺" gives index 2
        // and a grey shopping tab; updateSelectedText rewrites the same label.
        if (id == R.id.rl_fast_selected) {
            selectPanel.setVisibility(View.VISIBLE);
            String value = selectedText.getText().toString();
            if (value.equals("全部")) {
                updateSelectedText(0);
                entireTab.setBackgroundColor(Color.parseColor("#eeeeee"));
                siteTab.setBackgroundColor(Color.parseColor("#ffffff"));
                shoppingTab.setBackgroundColor(Color.parseColor("#ffffff"));
            } else if (value.equals("企业")) {
                updateSelectedText(1);
                entireTab.setBackgroundColor(Color.parseColor("#ffffff"));
                siteTab.setBackgroundColor(Color.parseColor("#eeeeee"));
                shoppingTab.setBackgroundColor(Color.parseColor("#ffffff"));
            } else if (value.equals("店铺")) {
                updateSelectedText(2);
                entireTab.setBackgroundColor(Color.parseColor("#ffffff"));
                siteTab.setBackgroundColor(Color.parseColor("#ffffff"));
                shoppingTab.setBackgroundColor(Color.parseColor("#eeeeee"));
            }
            // Raises the panel above its siblings so it draws over the phrase list.
            selectPanel.bringToFront();
        } else if (id == R.id.tv_fast_entire) {
            selectedText.setText("全部");
            entireTab.setBackgroundColor(Color.parseColor("#eeeeee"));
            siteTab.setBackgroundColor(Color.parseColor("#ffffff"));
            shoppingTab.setBackgroundColor(Color.parseColor("#ffffff"));
            selectPanel.setVisibility(View.GONE);
            putSelectedID(0);
            responseGroups = session.getFastResponesList(String.valueOf(0));
            showResponseGroups(responseGroups);
        } else if (id == R.id.tv_fast_siteid) {
            selectedText.setText("企业");
            entireTab.setBackgroundColor(Color.parseColor("#ffffff"));
            siteTab.setBackgroundColor(Color.parseColor("#eeeeee"));
            shoppingTab.setBackgroundColor(Color.parseColor("#ffffff"));
            selectPanel.setVisibility(View.GONE);
            putSelectedID(1);
            responseGroups = session.getFastResponesList(String.valueOf(1));
            showResponseGroups(responseGroups);
        } else if (id == R.id.tv_fast_shopping) {
            selectedText.setText("店铺");
            entireTab.setBackgroundColor(Color.parseColor("#ffffff"));
            siteTab.setBackgroundColor(Color.parseColor("#ffffff"));
            shoppingTab.setBackgroundColor(Color.parseColor("#eeeeee"));
            selectPanel.setVisibility(View.GONE);
            putSelectedID(2);
            responseGroups = session.getFastResponesList(String.valueOf(2));
            showResponseGroups(responseGroups);
        }
    }

    public void putSelectedID(int id) {
        selectedId = id;
        // Saving the index lets restoreSelectedId bring back the same scope when the screen is
        // next created.
        new PrefsStore("frss", this).putInt("item", id);
    }

    public final void loadResponses() {
        final ChatSession session = ChatSdk.getSession();
        if (session == null) return;

        // The cache is checked for the current scope only. A non-null list, even an empty one,
        // skips the queries.
        if (session.getFastResponesList(String.valueOf(selectedId)) != null) {
            showResponseGroups(session.getFastResponesList(String.valueOf(selectedId)));
        } else {
            ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
                @Override
                public void run() {
                    Logger.withTag("常用话术").log("店铺id= " + session.shopid);
                    SolveMexRepository repository = ImSessionManager.getInstance().getServiceLocator().getStorageManager();

                    List<SolveMexGroup> groups1;
                    // Shop groups are queried only when the session has a shop id. Otherwise scope
                    // 2 is empty and scope 0 equals the enterprise groups.
                    if (!TextUtils.isEmpty(session.shopid)) {
                        groups1 = repository.querySolveMexGroups(ChatSdk.siteId, "", session.shopid); // 店铺
                    } else {
                        groups1 = new ArrayList<>();
                    }

                    try {
                        // Waits one second between the two queries; an interruption is printed and
                        // the load continues.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    List<SolveMexGroup> groups2 = repository.querySolveMexGroups(ChatSdk.siteId, "", ""); // 企业
                    // Scope 0 lists shop groups before enterprise groups. For example, 2 shop
                    // groups and 3 enterprise groups give 5 groups with the shop ones first.
                    List<SolveMexGroup> groups0 = new ArrayList<>();
                    groups0.addAll(groups1);
                    groups0.addAll(groups2);

                    // Any selectedId other than 0, 1 or 2 shows nothing here, but the three lists
                    // are still cached below.
                    if (selectedId == 0) {
                        showResponseGroups(groups0);
                    } else if (selectedId == 1) {
                        showResponseGroups(groups2);
                    } else if (selectedId == 2) {
                        showResponseGroups(groups1);
                    }
                    // Caching all three scopes lets later tab switches and reloads read from the
                    // session without querying again.
                    session.saveFastResponesList(String.valueOf(0), groups0);
                    session.saveFastResponesList(String.valueOf(1), groups2);
                    session.saveFastResponesList(String.valueOf(2), groups1);
                }
            });
        }
    }

    public TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clearing the text re-shows the current groups in the expandable list and hides the
            // search results.
            if (TextUtils.isEmpty(s)) {
                showResponseGroups(responseGroups);
                phraseListView.setVisibility(View.VISIBLE);
                searchList.setVisibility(View.GONE);
            } else {
                try {
                    List<SolveMex> fastResponses = new ArrayList<>();
                    // Matches by case-sensitive substring on each phrase's response text across
                    // every group in responseGroups; groups without a phrase list are skipped. Any
                    // exception is printed and leaves the views unchanged.
                    for (SolveMexGroup group : responseGroups) {
                        if (group.fastResponses == null) continue;
                        for (SolveMex response : group.fastResponses) {
                            if (response.response.contains(s.toString())) fastResponses.add(response);
                        }
                    }
                    searchList.setVisibility(View.VISIBLE);
                    phraseListView.setVisibility(View.GONE);
                    searchAdapter.setItems(fastResponses);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public final void restoreSelectedId() {
        // Reads the saved scope index and puts its label on the selector.
        selectedId = new PrefsStore("frss", this).getInt("item");
        updateSelectedText(selectedId);
    }

    /**
     * 初始化view以及相应数据
     */
    public final void initViews() {
        searchLayout = (RelativeLayout) findView(R.id.rl_fast_search);
        selectedLayout = (RelativeLayout) findView(R.id.rl_fast_selected);
        selectedLayout.setOnClickListener(this);
        selectedText = (TextView) findView(R.id.tv_fast_selected);
        searchInput = (EditText) findView(R.id.et_fast_selectxx);
        searchInput.addTextChangedListener(mTextWatcher);
        entireTab = (TextView) findView(R.id.tv_fast_entire);
        entireTab.setOnClickListener(this);
        siteTab = (TextView) findView(R.id.tv_fast_siteid);
        siteTab.setOnClickListener(this);
        shoppingTab = (TextView) findView(R.id.tv_fast_shopping);
        shoppingTab.setOnClickListener(this);
        selectPanel = (LinearLayout) findView(R.id.ll_fast_select);
        searchList = (ListView) findView(R.id.lv_phasebook_list_search);
        searchAdapter = new IntelligentAdapter(this);
        searchList.setAdapter(searchAdapter);
        // The search results stay hidden until text is typed.
        searchList.setVisibility(View.GONE);

        phraseListView = (XNExpandableListView) findViewById(R.id.lv_phasebook_list);
        emptyListLayout1 = (LinearLayout) findViewById(R.id.ll_phrase_book_empty_list_layout1);
        phraseListView.setEmptyView(emptyListLayout1);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_phrase_book_empty_list_layout);

        noDataTip = (TextView) findView(R.id.tv_nodata_tip);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SolveMexActivity.this.finish();
            }
        });
        phraseAdapter = new SolveMexAdapter(this);
        phraseListView.setAdapter(phraseAdapter);
        // A null indicator removes the default expand arrow from each group row.
        phraseListView.setGroupIndicator(null);
        phraseListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition,
                                        long id) {
                try {
                    ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The phrase is looked up by position in responseGroups on the pool
                            // thread. Positions match the adapter because showResponseGroups gives
                            // both the same list.
                            SolveMex item = responseGroups.get(groupPosition).fastResponses.get(childPosition);
                            String message = item.response;
                            Logger.debug("发送常用用户内容 -> " + message);
                            // Picks the send type code from the content. "imgUrl" gives 12,
                            // "fileUrl" gives 17 and anything else gives 11. The imgUrl check
                            // comes first, so text containing both is sent as 12.
                            if (message.contains("imgUrl")) {
                                SolveMexManager.getInstance().listener.sendSolveMex(12, message);
                            } else if (message.contains("fileUrl")) {
                                SolveMexManager.getInstance().listener.sendSolveMex(17, message);
                            } else {
                                SolveMexManager.getInstance().listener.sendSolveMex(11, message);
                            }
                        }
                    });
                    // The screen is closed right after the send is queued, without waiting for it
                    // to run.
                    SolveMexActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false reports the child click as not handled.
                return false;
            }
        });
        phraseListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps at most one group open: expanding a group collapses every other one.
                for (int i = 0; i < phraseAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        phraseListView.collapseGroup(i);
                    }
                }
            }
        });
    }

    /**
     * 更新话术数据
     */
    public final void showResponseGroups(final List<SolveMexGroup> responseGroup) {
        // responseGroups is assigned on the calling thread, which may be the pool thread. Search
        // and child clicks therefore see the new list at once, while view changes wait for the UI
        // thread.
        responseGroups = responseGroup;
        // 数据操作 不在主线程中  所以Ui操作要在主线程中执行
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The no-data tip is reset only while the network is available, so the offline
                // message set by onERROR stays in place otherwise.
                if (isAvailable) {
                    noDataTip.setText(SolveMexActivity.this.getResources().getString(R.string.phrase_book_no_data));
                }
                // For a null or empty list, emptyLayout is shown and the adapter gets a new empty
                // list, so it is never handed null.
                if (responseGroup == null || responseGroup.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyListLayout1.setVisibility(View.GONE);
                    phraseAdapter.setGroups(new ArrayList<SolveMexGroup>());
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    emptyListLayout1.setVisibility(View.GONE);
                    phraseAdapter.setGroups(responseGroup);
                }
            }
        });
    }

    @Override
    public void onWIFI() {
        // Network callbacks registered in onCreate; any connected state marks the network as
        // available.
        isAvailable = true;
    }

    @Override
    public void onMOBILE() {
        isAvailable = true;
    }

    @Override
    public void onERROR() {
        // Marks the network unavailable so showResponseGroups keeps this offline message instead
        // of the no-data text.
        isAvailable = false;
        noDataTip.setText("无网络,请稍后再试");
    }

    public final void updateSelectedText(int index) {
        String value = null;
        // Maps 0, 1 and 2 to their labels. Any other index leaves value null, which is then set as
        // the label.
        if (index == 0) {
            value = "全部";
        } else if (1 == index) {
            value = "企业";
        } else if (2 == index) {
            value = "店铺";
        }
        selectedText.setText(value);
    }

}
