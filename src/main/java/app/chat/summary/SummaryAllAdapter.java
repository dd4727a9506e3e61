/*
 * Feeds a list of SummaryBean items to an Android list view, one text row per item. Selection is
 * shown with a marker view and blue text. setItems replaces the list and refreshes the view. Rows
 * reuse a ViewHolder kept in each view's tag. When the list is null, the count and id methods
 * report zero.
 */
package app.chat.summary;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrolor.xnchatui.R;

import app.summary.SummaryBean;

import java.util.List;

public class SummaryAllAdapter extends BaseAdapter {

    public Context context;
    public List<SummaryBean> items;

    public SummaryAllAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is stored by reference, so later edits to it appear only after another
     * notifyDataSetChanged call.
     */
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
        // The position serves as the row id. With no list, the id is 0.
        return items == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only when
        // a row is first inflated.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.nt_sum_all_item, parent, false);
            holder.title = convertView.findViewById(R.id.con_sum_all_item);
            holder.selectedMark = convertView.findViewById(R.id.v_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SummaryBean item = items.get(position);
        holder.title.setText(item.getContent());
        // Both branches set the visibility and the color, because a recycled row keeps whatever
        // the previous item left. INVISIBLE keeps the marker's space, so the text does not shift
        // between the two states.
        if (item.isSelected()) {
            holder.selectedMark.setVisibility(View.VISIBLE);
            holder.title.setTextColor(Color.parseColor("#0684EA"));
        } else {
            holder.selectedMark.setVisibility(View.INVISIBLE);
            holder.title.setTextColor(Color.parseColor("#666666"));
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView title;
        public View selectedMark;
    }

}
