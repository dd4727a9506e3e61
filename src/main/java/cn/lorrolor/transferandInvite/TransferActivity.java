/*
 * First-level list for transferring a chat. Three tabs load administrator groups, visitor
 * reception templates or enterprise seller groups, keyed 1, 2 and 3. A tab click stores its key in
 * selectedKey and starts a fetch on the cached thread pool. showUsers moves the result to the UI
 * thread and drops it if another tab has been chosen since. The shown list is kept in
 * transferUsers; the search box filters it by name and an empty query restores it. The activity
 * registers as the transfer window callback so that closeWindow can finish it.
 */
package cn.lorrolor.transferandInvite;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import app.chat.ChatSdk;

import app.network.ThreadPoolManager;

import app.util.ToastManager;

import app.waiter.model.GroupApi;
import app.waiter.model.GroupInfo;

import chat.transfer.TransferWindowManager;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import adapter.UserListAdapter;

/**
 * 转接会话一级列表
 */
public class TransferActivity extends NBaseActivity implements View.OnClickListener, TransferWindowManager.WindowCallback {

    public SearchView searchView = null;
    public TextView administrativeTab;
    public TextView receptionTab;
    public TextView sellerTab;
    public ListView listView = null;
    public UserListAdapter adapter = null;
    public RelativeLayout finishLayout = null;
    /**
     * Replaced, not changed in place, by each accepted result. It starts empty, and the adapter is
     * first built on it.
     */
    public List<GroupInfo> transferUsers = new ArrayList<>();
    /**
     * Key of the chosen tab: 1 administrators, 2 reception, 3 sellers. It starts at 1 to match the
     * default load.
     */
    private int selectedKey = 1;

    public TransferActivity() {
        new ToastManager();
    }

    /**
     * 请求管理员数据
     */
    public final void loadAdministrators() {
        // The fetch runs off the UI thread. A null result is ignored, and the list keeps its
        // previous contents.
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                List<GroupInfo> groupInfoList = GroupApi.getInstance().fetchWaiterGroups(ChatSdk.siteId);
                if (groupInfoList != null) {
                    showUsers(groupInfoList, 1);
                }
            }
        });
    }

    /**
     * 请求销售人员数据
     */
    public final void loadSellers() {
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                List<GroupInfo> groupInfoList = GroupApi.getInstance().fetchEnterpriseGroups(ChatSdk.siteId);
                if (groupInfoList != null) {
                    showUsers(groupInfoList, 3);
                }
            }
        });
    }

    private List<GroupInfo> getTransferUsers() {
        return transferUsers;
    }

    private List setTransferUsers(List<GroupInfo> transferUsers) {
        this.transferUsers = transferUsers;
        return transferUsers;
    }

    /**
     * Each call makes a new Filter over the current transferUsers. performFiltering runs on a
     * worker thread and publishResults runs on the UI thread.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<GroupInfo> filterData = new ArrayList<>();
                if (getTransferUsers() == null || getTransferUsers().size() == 0) {
                    // With no users the result is null, so publishResults leaves the list as it
                    // is.
                    return null;
                }
                if (constraint != null) {
                    // Case-insensitive substring match in the default locale: the query "sa" keeps
                    // "Sales" and "Visa" but drops "Support".
                    String query = constraint.toString().toLowerCase(Locale.getDefault());
                    for (GroupInfo info : getTransferUsers()) {
                        if (info.name.toLowerCase(Locale.getDefault()).contains(query)) {
                            filterData.add(info);
                        }
                    }
                    filterResults.values = filterData;
                }
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null) {
                    List<GroupInfo> resultList = (List<GroupInfo>) results.values;
                    // Filtered rows are only displayed. transferUsers itself stays whole, so
                    // clearing the query restores the full list.
                    adapter.setData(resultList, selectedKey);
                }
            }
        };
    }

    /**
     * 请求访客接待列表
     */
    public final void loadReceptionists() {
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                List<GroupInfo> groupInfoList = GroupApi.getInstance().fetchTemplates();
                if (groupInfoList != null) {
                    showUsers(groupInfoList, 2);
                }
            }
        });
    }

    /**
     * 加载默认数据
     */
    public final void loadDefaultGroup() {
        // The default view is the administrator tab, which matches the initial selectedKey of 1.
        loadAdministrators();
    }

    /**
     * 初始化界面控件
     */
    public final void initViews() {
        // Registering here lets TransferWindowManager close this screen through closeWindow.
        TransferWindowManager.getInstance().setCallback(this);
        searchView = (SearchView) findViewById(R.id.sv_transfer_reception);
        listView = (ListView) findViewById(R.id.lv_reception);
        // The empty layout shows whenever the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.ll_reception_empty_list_layout));
        adapter = new UserListAdapter(TransferActivity.this, transferUsers, 1);
        listView.setAdapter(adapter);
        finishLayout = (RelativeLayout) findViewById(R.id.rl_transfer_finish);
        finishLayout.setOnClickListener(this);
        administrativeTab = (TextView) findViewById(R.id.tv_group_administrative);
        administrativeTab.setOnClickListener(this);
        receptionTab = (TextView) findViewById(R.id.tv_group_reception);
        receptionTab.setOnClickListener(this);
        sellerTab = (TextView) findViewById(R.id.tv_group_seller);
        sellerTab.setOnClickListener(this);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // An empty query shows the whole current list again instead of filtering.
                if (newText == null || newText.isEmpty()) {
                    if (adapter != null) {
                        adapter.setData(getTransferUsers(), selectedKey);
                    }
                } else {
                    Filter filter = getFilter();
                    filter.filter(newText);
                }
                // Returning false leaves SearchView's default handling in place.
                return false;
            }
        });
    }

    /**
     * 用户列表加载完毕处理
     */
    public void showUsers(final List<GroupInfo> users, final int key) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Drops results for a tab the user has left. If the user taps administrators and
                // then sellers quickly, the late key-1 result arrives while selectedKey is 3, so
                // it is ignored.
                if (key != selectedKey) {
                    return;
                }
                if (adapter == null) {
                    adapter = new UserListAdapter(TransferActivity.this, users, key);
                }
                // The list is stored before it is displayed, so later searches filter this list.
                setTransferUsers(users);
                adapter.setData(users, key);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_group_administrative == id) {
            administrativeTab.setBackgroundResource(R.drawable.lorrolor_transfer_background_left_selected_shape);
            administrativeTab.setTextColor(Color.parseColor("#ffffff"));

            receptionTab.setBackgroundColor(Color.parseColor("#ffffff"));
            receptionTab.setTextColor(Color.parseColor("#666666"));

            sellerTab.setBackgroundResource(R.drawable.lorrolor_transfer_background_right_unselected_shape);
            sellerTab.setTextColor(Color.parseColor("#666666"));
            // The key is set before the load so that the result passes the check in showUsers; the
            // other two tabs follow the same order.
            selectedKey = 1;
            loadAdministrators();
        } else if (R.id.tv_group_reception == id) {
            administrativeTab.setBackgroundResource(R.drawable.lorrolor_transfer_background_left_unselected_shape);
            administrativeTab.setTextColor(Color.parseColor("#666666"));

            receptionTab.setBackgroundColor(Color.parseColor("#1C95FF"));
            receptionTab.setTextColor(Color.parseColor("#ffffff"));

            sellerTab.setBackgroundResource(R.drawable.lorrolor_transfer_background_right_unselected_shape);
            sellerTab.setTextColor(Color.parseColor("#666666"));
            selectedKey = 2;
            loadReceptionists();
        } else if (R.id.tv_group_seller == id) {
            administrativeTab.setBackgroundResource(R.drawable.lorrolor_transfer_background_left_unselected_shape);
            administrativeTab.setTextColor(Color.parseColor("#666666"));

            receptionTab.setBackgroundColor(Color.parseColor("#ffffff"));
            receptionTab.setTextColor(Color.parseColor("#666666"));

            sellerTab.setBackgroundResource(R.drawable.lorrolor_transfer_background_right_selected_shape);
            sellerTab.setTextColor(Color.parseColor("#ffffff"));
            selectedKey = 3;
            loadSellers();
        } else if (R.id.rl_transfer_finish == id) {
            this.finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content must be set before initViews looks up its views. loadDefaultGroup then fetches
        // the administrator tab.
        setContentView(R.layout.nt_activity_transfer);
        initViews();
        loadDefaultGroup();
    }

    @Override
    public void closeWindow() {
        this.finish();
    }
}
