/*
 * Feeds SummaryBean items to an Android list view as single text rows. A selected item is shown by
 * swapping the row's background drawable. setItems replaces the list and refreshes the view. Each
 * inflated row keeps a ViewHolder in its tag for reuse. A null list gives a count of zero.
 */
package app.chat.summary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrolor.xnchatui.R;

import app.summary.SummaryBean;

import java.util.List;

public class SummaryDetailAdapter extends BaseAdapter {

    public Context context;
    public List<SummaryBean> items;

    public SummaryDetailAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<SummaryBean> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, or 0 when no list is set.
        return items == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its TextView cached only when there is no recycled view.
        // Otherwise the cached holder comes from the tag.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.nt_sum_detail_item, parent, false);
            holder.title = convertView.findViewById(R.id.con_sum_all_detail_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SummaryBean item = items.get(position);
        holder.title.setText(item.getContent());
        // Both backgrounds are set explicitly, because a recycled row would otherwise keep the
        // previous item's selected look.
        if (item.isSelected()) {
            holder.title.setBackgroundResource(R.drawable.nt_sum_selected_shape);
        } else {
            holder.title.setBackgroundResource(R.drawable.nt_sum_unselected_shape);
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView title;
    }

}
