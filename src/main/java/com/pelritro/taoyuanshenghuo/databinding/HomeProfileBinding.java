/*
 * Inflates or wraps the home_profile layout and binds its LinearLayout root, a nested toolbar
 * binding and three TextViews: tvUserId, tvUserName and tvVersion. Callers reach the views through
 * public final fields that bind fills once, and both inflate overloads hand their freshly inflated
 * tree to bind.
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
 * View binding for res/layout/home_profile.xml, as the build's view binding generation would write it.
 */
public final class HomeProfileBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final PartToolbarBinding toolbar;

    @NonNull
    public final TextView tvUserId;

    @NonNull
    public final TextView tvUserName;

    @NonNull
    public final TextView tvVersion;

    private HomeProfileBinding(@NonNull LinearLayout rootView, @NonNull PartToolbarBinding toolbar, @NonNull TextView tvUserId, @NonNull TextView tvUserName, @NonNull TextView tvVersion) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.tvUserId = tvUserId;
        this.tvUserName = tvUserName;
        this.tvVersion = tvVersion;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent no container layout params are generated, and the view comes back
     * unattached for the caller to place.
     */
    @NonNull
    public static HomeProfileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HomeProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached even when attachToParent is true, so the addView below is the only
        // attach and the same root is returned either way.
        View root = inflater.inflate(R.layout.home_profile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HomeProfileBinding bind(@NonNull View rootView) {
        // Lookups run in field order, and the first missing ID throws NullPointerException with
        // that ID, so later IDs are not checked.
        View toolbarView = rootView.findViewById(R.id.toolbar);
        if (toolbarView == null) {
            throw new NullPointerException("Missing required view with ID: toolbar");
        }
        // Binds the toolbar view as a nested PartToolbarBinding rather than storing the raw View.
        PartToolbarBinding toolbar = PartToolbarBinding.bind(toolbarView);
        TextView tvUserId = rootView.findViewById(R.id.tvUserId);
        if (tvUserId == null) {
            throw new NullPointerException("Missing required view with ID: tvUserId");
        }
        TextView tvUserName = rootView.findViewById(R.id.tvUserName);
        if (tvUserName == null) {
            throw new NullPointerException("Missing required view with ID: tvUserName");
        }
        TextView tvVersion = rootView.findViewById(R.id.tvVersion);
        if (tvVersion == null) {
            throw new NullPointerException("Missing required view with ID: tvVersion");
        }
        return new HomeProfileBinding((LinearLayout) rootView, toolbar, tvUserId, tvUserName, tvVersion);
    }
}
