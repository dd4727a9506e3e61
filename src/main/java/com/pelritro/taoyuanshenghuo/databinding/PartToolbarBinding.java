/*
 * Binds the shared title bar part_toolbar: the root ConstraintLayout, also exposed as clToolbar,
 * plus the back image and the title text. The fragments here reach it as toolbar, set tvTitle,
 * listen on ivBack, and then match clicks against R.id.iv_back. bind finds the two child views by
 * ID and throws on the first missing one.
 */
package com.pelritro.taoyuanshenghuo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.pelritro.taoyuanshenghuo.R;

/**
 * View binding for res/layout/part_toolbar.xml, as the build's view binding generation would write it.
 */
public final class PartToolbarBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The same view as rootView.
     */
    @NonNull
    public final ConstraintLayout clToolbar;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final TextView tvTitle;

    private PartToolbarBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout clToolbar, @NonNull ImageView ivBack, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.clToolbar = clToolbar;
        this.ivBack = ivBack;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PartToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PartToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching. When attachToParent is true, the root is added to parent,
        // which must then be non-null.
        View root = inflater.inflate(R.layout.part_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PartToolbarBinding bind(@NonNull View rootView) {
        // The root doubles as clToolbar, so no ID lookup is needed for it. A root of any other
        // type fails the cast.
        ConstraintLayout clToolbar = (ConstraintLayout) rootView;
        // The IDs are the snake_case iv_back and tv_title, unlike the camelCase field names;
        // onViewClick handlers compare against these IDs.
        ImageView ivBack = rootView.findViewById(R.id.iv_back);
        if (ivBack == null) {
            throw new NullPointerException("Missing required view with ID: iv_back");
        }
        TextView tvTitle = rootView.findViewById(R.id.tv_title);
        if (tvTitle == null) {
            throw new NullPointerException("Missing required view with ID: tv_title");
        }
        return new PartToolbarBinding((ConstraintLayout) rootView, clToolbar, ivBack, tvTitle);
    }
}
