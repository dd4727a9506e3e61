/*
 * Supplies a base list adapter that keeps rows in its own list and recycles row views through a
 * holder that caches child lookups. Subclasses give a layout id and fill each row in bindView.
 * getView inflates the layout only when no recycled view arrives, tags it with a new holder, and
 * reuses that tag afterwards.
 */
package app.imagepicker;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseHolderAdapter extends BaseAdapter {

	public final LayoutInflater inflater;

	public final ArrayList items;

	public final Context context;

	public BaseHolderAdapter(final Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService("layout_inflater");
		// Holds the adapter's rows; setItems fills it by adding the caller's elements rather than
		// keeping the caller's list.
		this.items = new ArrayList();
	}

	public void setItems(List items) {
		this.items.clear();
		// A null list leaves the adapter empty, and notifyDataSetChanged still runs so the list
		// redraws.
		if (items != null)
			this.items.addAll(items);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View rView = convertView;
		ViewHolder viewHolder;
		if (convertView == null) {
			rView = this.inflater.inflate(this.getLayoutId(), (ViewGroup) null);
			viewHolder = new ViewHolder(rView);
			rView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rView.getTag();
		}
		// Exceptions from bindView are printed and swallowed, so a row that fails to bind still
		// returns its view.
		try {
			bindView(position, rView, viewHolder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rView;
	}

	public abstract int getLayoutId();

	public abstract View bindView(int arg0, View arg1, ViewHolder arg2);

	public class ViewHolder {
		public final View itemView;

		public final SparseArray<View> views = new SparseArray();

		public ViewHolder(View parent) {
			this.itemView = parent;
		}

		public <T extends View> T findView(int id) {
			// The first lookup of an id searches the row's view tree; later calls for that id
			// return the stored view.
			View tView = this.views.get(id);
			if (tView == null) {
				tView = this.itemView.findViewById(id);
				this.views.put(id, tView);
			}
			return (T) tView;
		}
	}
}
