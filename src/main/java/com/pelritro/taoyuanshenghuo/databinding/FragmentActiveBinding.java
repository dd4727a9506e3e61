/*
 * Holds typed references to the active page's views: a toolbar binding, the tvActive and tvAmount
 * text views, and the btnCash text view. inflate builds the tree, bind resolves each view by id
 * and stops at the first one missing, and getRoot hands back the LinearLayout root. As a
 * BaseFragment's VB it lives only between onCreateView and onDestroyView.
 */
package com.pelritro.taoyuanshenghuo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.pelritro.taoyuanshenghuo.R;

/**
 * View binding for res/layout/fragment_active.xml, as the build's view binding generation would write it.
 */
public final class FragmentActiveBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final PartToolbarBinding toolbar;

    @NonNull
    public final TextView tvActive;

    @NonNull
    public final TextView tvAmount;

    @NonNull
    public final TextView btnCash;

    private FragmentActiveBinding(@NonNull LinearLayout rootView, @NonNull PartToolbarBinding toolbar, @NonNull TextView tvActive, @NonNull TextView tvAmount, @NonNull TextView btnCash) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.tvActive = tvActive;
        this.tvAmount = tvAmount;
        this.btnCash = btnCash;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentActiveBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentActiveBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_active, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws a
        // NullPointerException here.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentActiveBinding bind(@NonNull View rootView) {
        // Views are checked in a fixed order: toolbar, then tvActive, tvAmount and btnCash. If
        // several are missing, only the first is named in the exception.
        View toolbarView = rootView.findViewById(R.id.toolbar);
        if (toolbarView == null) {
            throw new NullPointerException("Missing required view with ID: toolbar");
        }
        PartToolbarBinding toolbar = PartToolbarBinding.bind(toolbarView);
        TextView tvActive = rootView.findViewById(R.id.tvActive);
        if (tvActive == null) {
            throw new NullPointerException("Missing required view with ID: tvActive");
        }
        TextView tvAmount = rootView.findViewById(R.id.tvAmount);
        if (tvAmount == null) {
            throw new NullPointerException("Missing required view with ID: tvAmount");
        }
        TextView btnCash = rootView.findViewById(R.id.btnCash);
        if (btnCash == null) {
            throw new NullPointerException("Missing required view with ID: btnCash");
        }
        // The cast throws ClassCastException if the layout's root is anything other than a
        // LinearLayout.
        return new FragmentActiveBinding((LinearLayout) rootView, toolbar, tvActive, tvAmount, btnCash);
    }
}
