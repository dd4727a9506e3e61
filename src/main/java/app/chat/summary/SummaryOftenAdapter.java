/*
 * Feeds ConversationSummary items to an Android list view as text rows. The entry whose summaryId
 * is "more" is styled differently from ordinary summaries. setItems replaces the list and
 * refreshes the view. Rows reuse a ViewHolder stored in the view tag. A null list gives a count of
 * zero.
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

import app.summary2.ConversationSummary;

import java.util.List;

public class SummaryOftenAdapter extends BaseAdapter {

    public Context context;
    public List<ConversationSummary> items;

    public SummaryOftenAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ConversationSummary> items) {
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
        // The position is returned as the id, or 0 when no list is set.
        return items == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a row without a recycled view is inflated and given a holder. Reused rows read the
        // holder back from their tag.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.nt_sum_often_item, parent, false);
            holder.title = convertView.findViewById(R.id.con_sum_often_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ConversationSummary item = items.get(position);
        // The "more" entry gets its own background and white text, and every other item gets the
        // normal background and blue text. Both branches set both properties because rows are
        // recycled.
        if ("more".equals(item.summaryId)) {
            holder.title.setBackgroundResource(R.drawable.nt_conversation_sum_often_item_more);
            holder.title.setTextColor(Color.parseColor("#ffffff"));
        } else {
            holder.title.setBackgroundResource(R.drawable.nt_conversation_sum_often_item);
            holder.title.setTextColor(Color.parseColor("#0684EA"));
        }
        // The text is set after the styling and in both cases, so the "more" entry also shows its
        // content string.
        holder.title.setText(item.content);
        return convertView;
    }

    public class ViewHolder {
        public TextView title;
    }

}
