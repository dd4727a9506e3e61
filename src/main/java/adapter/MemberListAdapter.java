/*
 * Lists the staff members of one group for a transfer, with each row showing two names from a
 * StaffMember. A tap on a row sends the current conversation to that member through
 * UserListAdapter.transferTo with target type 1. Rows reuse recycled views, and each view caches
 * its TextViews in a ViewHolder stored as the view's tag. The adapter keeps the list the caller
 * passes in, which may be null.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrolor.xnchatui.R;

import java.util.List;

import app.waiter.model.StaffMember;

/**
 * 转接二级列表：分组内可接待的客服。A tap transfers the conversation to that member.
 */
public class MemberListAdapter extends BaseAdapter {

    public Context context;
    public List<StaffMember> items;

    public MemberListAdapter(Context context, List<StaffMember> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Keeps the caller's list rather than a copy, then asks the list view to redraw.
     */
    public void setData(List<StaffMember> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows until data is set.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // The position is not range-checked here; the list view only asks for positions below
        // getCount.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh view is inflated and searched with findViewById. A recycled view brings its
        // holder back through the tag.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.nt_transfer_user_item, parent, false);
            holder.showName = convertView.findViewById(R.id.tv_transfer_user_showname);
            holder.userName = convertView.findViewById(R.id.tv_transfer_user_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final StaffMember item = items.get(position);
        holder.showName.setText(item.showName);
        holder.userName.setText(item.userName);
        // The listener is set again on every bind, because a recycled view may still carry the
        // click of another member. The final item pins this row's member.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 targets a single staff member. Passing the context lets transferTo finish
                // the screen when the context is an Activity.
                UserListAdapter.transferTo(context, item.userId, 1);
            }
        });
        return convertView;
    }

    public class ViewHolder {
        public TextView showName;
        public TextView userName;
    }
}
