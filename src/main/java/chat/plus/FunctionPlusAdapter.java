/*
 * Feeds a list or grid view with function-panel entries. The constructor copies the given items
 * into the adapter's own list, and getCount and getItem read that copy. getView fills a row with
 * the item's skinned icon and title. Rows are reused through a ViewHolder stored in the row's tag,
 * so findViewById runs only when a row is first inflated.
 */
package chat.plus;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ui.phone.SkinHelper;

import com.lorrolor.xnchatui.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 功能区adapter
 *
 */
public class FunctionPlusAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<FunctionItem> items = new CopyOnWriteArrayList<>();
    public Context context;

    public FunctionPlusAdapter(Context context, java.util.List<FunctionItem> items) {
        this.context = context;
        // The caller's list is copied, so later changes to it do not reach the adapter; a null
        // list makes addAll throw.
        this.items.clear();
        this.items.addAll(items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public FunctionItem getItem(int position) {
        FunctionItem item = null;
        // An out-of-range position is logged and yields null instead of throwing.
        try {
            item = items.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FunctionItem item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nt_function_plus_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.messageFunctionBtn);
            holder.name = (TextView) convertView.findViewById(R.id.messageFunctionName);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_messageFunctionBtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.icon.setImageDrawable(SkinHelper.getDrawable(item.iconRes));
        // An empty or null title still sets "", so a recycled row never keeps the previous item's
        // text.
        if (!TextUtils.isEmpty(item.title)) {
            holder.name.setText(item.title);
        } else {
            holder.name.setText("");
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an item only while the list order
        // stays the same.
        return position;
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView name;
        public RelativeLayout container;
    }
}
