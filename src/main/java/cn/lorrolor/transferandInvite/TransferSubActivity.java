/*
 * Second-level transfer screen that lists the staff of one group. initData reads a "data" bundle
 * from the launching intent holding the group name, group id and dataType, and shows the name as
 * the title. It then fetches members on the cached thread pool: dataType 1 uses waiter groups, 3
 * uses enterprise groups, and any other value fetches nothing. Matching members go through
 * showUsers to the UI thread, where they replace users and refill the adapter. The search box
 * filters users by display name.
 */
package cn.lorrolor.transferandInvite;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import app.chat.ChatSdk;

import app.network.ThreadPoolManager;

import app.waiter.model.GroupApi;
import app.waiter.model.GroupDetail;
import app.waiter.model.StaffMember;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import adapter.MemberListAdapter;

/**
 * 转接会话二级界面
 */
public class TransferSubActivity extends NBaseActivity {
    public SearchView searchView = null;
    public TextView titleText = null;
    public ListView listView = null;
    public RelativeLayout finishLayout = null;
    public MemberListAdapter adapter = null;
    /**
     * Null until the first result arrives; the adapter is first built with this null list.
     */
    public List<StaffMember> users = null;
    /**
     * Read from the intent in initData: 1 for administrator groups, 3 for enterprise seller
     * groups.
     */
    public int dataType;

    private int getDataType() {
        return dataType;
    }

    /**
     * 请求企业销售和管理员子分组员工数据
     */
    public final void loadUsersByGroup(final String groupId) {
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                List<GroupDetail> groupDetails = null;
                if (getDataType() == 1) {
                    // Read on the worker thread. initData sets dataType before it starts this
                    // task.
                    groupDetails = GroupApi.getInstance().fetchWaiterGroupMembers(groupId, ChatSdk.siteId);
                } else if (getDataType() == 3) {
                    groupDetails = GroupApi.getInstance().fetchEnterpriseGroupMembers(groupId, ChatSdk.siteId);
                }
                if (groupDetails != null) {
                    for (GroupDetail groupDetail : groupDetails) {
                        // Only the detail whose id equals the requested group id is shown. If
                        // several match, each one replaces the list and the last one stays.
                        if (groupId.equals(groupDetail.id)) {
                            showUsers(groupDetail.users);
                        }
                    }
                }
            }
        });
    }

    private MemberListAdapter getAdapter() {
        return adapter;
    }

    private List getUsers() {
        return users;
    }

    private List setUsers(List<StaffMember> users) {
        this.users = users;
        return users;
    }

    /**
     * 查询监听实现
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<StaffMember> filterData = new ArrayList<StaffMember>();
                // If there are no users yet, or the list is empty, the result is null and
                // publishResults changes nothing.
                if (getUsers() == null || getUsers().size() == 0) {
                    return null;
                }
                if (constraint != null) {
                    // Case-insensitive substring match on showName: the query "ser" keeps "Client
                    // Service" and drops "Sales".
                    String query = constraint.toString().toLowerCase(Locale.getDefault());
                    for (StaffMember user : (List<StaffMember>) getUsers()) {
                        if (user.showName.toLowerCase(Locale.getDefault()).contains(query)) {
                            filterData.add(user);
                        }
                    }
                    filterResults.values = filterData;
                }
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null) {
                    List<StaffMember> resultList = (List<StaffMember>) results.values;

                    // The filtered list is only displayed; users keeps the full list for when the
                    // query is cleared.
                    getAdapter().setData(resultList);
                }
            }
        };
    }

    /**
     * 加载对应分组的员工列表
     */
    public final void initData() {
        Intent intent = getIntent();
        // The launching intent must carry this bundle, because it is dereferenced without a check.
        Bundle bundle = intent.getBundleExtra("data");
        String groupname = bundle.getString("groupname");
        titleText.setText(groupname);
        String groupId = bundle.getString("groupid");
        dataType = bundle.getInt("dataType");
        // An empty or missing group id skips the fetch and leaves the list empty.
        if (!TextUtils.isEmpty(groupId)) {
            loadUsersByGroup(groupId);
        }
    }

    public final void initViews() {
        finishLayout = (RelativeLayout) findViewById(R.id.rl_transfersub_finish);
        titleText = (TextView) findViewById(R.id.tv_title_text);
        searchView = (SearchView) findViewById(R.id.sv_transfer_user);
        listView = (ListView) findViewById(R.id.lv_userlist);
        listView.setEmptyView(findViewById(R.id.ll_empty));
        // Built on users while it is still null; showUsers fills it later.
        adapter = new MemberListAdapter(TransferSubActivity.this, users);
        listView.setAdapter(adapter);
        finishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransferSubActivity.this.finish();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText == null || newText.isEmpty()) {
                    if (getAdapter() != null) {
                        getAdapter().setData(getUsers());
                    }
                } else {
                    Filter filter = getFilter();
                    filter.filter(newText);
                }
                // Returning true marks the change as handled by this listener.
                return true;
            }
        });
    }

    /**
     * 用户列表加载完毕处理
     */
    public void showUsers(final List<StaffMember> users) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter == null) {
                    adapter = new MemberListAdapter(TransferSubActivity.this, getUsers());
                }
                // users is replaced before the adapter reads it back through getUsers, so searches
                // cover the newest list.
                setUsers(users);
                adapter.setData(getUsers());
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nt_activity_transfer_user);
        // initViews must run first, because initData writes the title into titleText, which
        // initViews assigns.
        initViews();
        initData();
    }
}
