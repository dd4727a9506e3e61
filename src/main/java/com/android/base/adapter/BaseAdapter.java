/*
 * A RecyclerView adapter that uses one layout for every row. onCreateViewHolder inflates that
 * layout without attaching it, because RecyclerView attaches rows itself. onBindViewHolder passes
 * the holder and the list element at its position to the bind listener. Holders cache the views
 * they find by id. The list is stored as given, so changes to it appear after a notify call.
 */
package com.android.base.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list, inflating one item layout; binding is left to an
 * {@link OnItemBindListener}.
 */
public class BaseAdapter<T> extends RecyclerView.Adapter<BaseAdapter.BaseViewHolder<T>> {

    private final int layoutId;
    private final List<T> list;
    private OnItemBindListener<T> onItemBindListener;

    public BaseAdapter(int layoutId, List<T> list) {
        this.layoutId = layoutId;
        this.list = list;
    }

    public void setOnItemBindListener(OnItemBindListener<T> onItemBindListener) {
        this.onItemBindListener = onItemBindListener;
    }

    @NonNull
    @Override
    public BaseViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new BaseViewHolder<>(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<T> holder, int position) {
        // Without a listener, rows show the inflated layout unchanged.
        if (onItemBindListener != null) {
            onItemBindListener.onBindItem(holder, list.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder never calls list.get on it.
        return list == null ? 0 : list.size();
    }

    public interface OnItemBindListener<T> {
        void onBindItem(BaseViewHolder<T> holder, T bean);
    }

    public static class BaseViewHolder<T> extends RecyclerView.ViewHolder {

        /**
         * Keyed by view id. The first getView searches the row; later calls reuse the result. An
         * id missing from the layout stores null, which is searched for again on each call.
         */
        private final SparseArray<View> views = new SparseArray<>();

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }

        /**
         * Casts to TextView, so the id must name a TextView in the row. Returns the holder so
         * calls can be chained.
         */
        public BaseViewHolder<T> setText(int id, CharSequence text) {
            ((TextView) getView(id)).setText(text);
            return this;
        }
    }
}
