/*
 * Feeds an adapter view with one row per timestamp, showing each millisecond value as text through
 * ConversationManager.formatTime. setTimes replaces the list and triggers a redraw, and a null
 * list shows no rows. Rows are recycled: getView inflates a layout only when no convertView is
 * offered, and otherwise it reuses the TextView cached in that view's ViewHolder tag.
 */
package app.chat.conversation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrolor.xnchatui.R;

import java.util.List;

public class HistoryTimeAdapter extends BaseAdapter {

    public Context context;

    public HistoryTimeAdapter(Context context) {
        this.context = context;
    }

    /**
     * 会话列表时间
     */
    public List<Long> times;

    /**
     * Stores the caller's list reference, so later edits to that list appear only after another
     * setTimes or notifyDataSetChanged.
     */
    public void setTimes(List<Long> times) {
        this.times = times;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == times ? 0 : times.size();
    }

    @Override
    public Object getItem(int position) {
        return null == times ? null : times.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs do not stay attached to a timestamp when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the parent's layout parameters are not applied to
            // the row root.
            convertView = LayoutInflater.from(context).inflate(R.layout.nt_history_item, null);
            holder.timeView = convertView.findViewById(R.id.tv_time_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Uses the ConversationManager singleton only for its date formatting.
        String time = ConversationManager.getInstance().formatTime(times.get(position));
        holder.timeView.setText(time);
        return convertView;
    }

    public class ViewHolder {
        public TextView timeView;
    }

}
