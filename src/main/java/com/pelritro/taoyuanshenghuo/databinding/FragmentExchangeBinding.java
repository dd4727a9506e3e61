/*
 * Exposes the exchange page's views: a toolbar binding, tvBalance, the btnAddr text view and the
 * rvItems RecyclerView under a LinearLayout root. inflate defers to bind, which resolves each view
 * by id in declaration order and throws a NullPointerException naming the first missing id.
 * Callers set up rvItems themselves, for example by adding an ItemSpaceDecoration for grid
 * spacing.
 */
package com.pelritro.taoyuanshenghuo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.pelritro.taoyuanshenghuo.R;

/**
 * View binding for res/layout/fragment_exchange.xml, as the build's view binding generation would write it.
 */
public final class FragmentExchangeBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final PartToolbarBinding toolbar;

    @NonNull
    public final TextView tvBalance;

    @NonNull
    public final TextView btnAddr;

    /**
     * Only the view is bound here; this class does not touch the adapter, layout manager or
     * decorations.
     */
    @NonNull
    public final RecyclerView rvItems;

    private FragmentExchangeBinding(@NonNull LinearLayout rootView, @NonNull PartToolbarBinding toolbar, @NonNull TextView tvBalance, @NonNull TextView btnAddr, @NonNull RecyclerView rvItems) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.tvBalance = tvBalance;
        this.btnAddr = btnAddr;
        this.rvItems = rvItems;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentExchangeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentExchangeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that inflate returns the layout's own root. With true, it
        // would return parent, and bind would search and cast the wrong tree.
        View root = inflater.inflate(R.layout.fragment_exchange, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentExchangeBinding bind(@NonNull View rootView) {
        View toolbarView = rootView.findViewById(R.id.toolbar);
        if (toolbarView == null) {
            throw new NullPointerException("Missing required view with ID: toolbar");
        }
        PartToolbarBinding toolbar = PartToolbarBinding.bind(toolbarView);
        TextView tvBalance = rootView.findViewById(R.id.tvBalance);
        if (tvBalance == null) {
            throw new NullPointerException("Missing required view with ID: tvBalance");
        }
        TextView btnAddr = rootView.findViewById(R.id.btnAddr);
        if (btnAddr == null) {
            throw new NullPointerException("Missing required view with ID: btnAddr");
        }
        RecyclerView rvItems = rootView.findViewById(R.id.rvItems);
        if (rvItems == null) {
            throw new NullPointerException("Missing required view with ID: rvItems");
        }
        // If the layout's root is not a LinearLayout, this cast throws ClassCastException.
        return new FragmentExchangeBinding((LinearLayout) rootView, toolbar, tvBalance, btnAddr, rvItems);
    }
}
