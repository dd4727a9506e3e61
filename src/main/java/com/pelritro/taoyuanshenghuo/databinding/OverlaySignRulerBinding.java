/*
 * Inflates or wraps the overlay_sign_ruler layout and binds its FrameLayout root, the ImageView
 * ivClose and the TextView tvDesc, with bind doing the lookups and construction.
 */
package com.pelritro.taoyuanshenghuo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.pelritro.taoyuanshenghuo.R;

/**
 * View binding for res/layout/overlay_sign_ruler.xml, as the build's view binding generation would write it.
 */
public final class OverlaySignRulerBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final TextView tvDesc;

    /**
     * Private, so bind is the only caller.
     */
    private OverlaySignRulerBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivClose, @NonNull TextView tvDesc) {
        this.rootView = rootView;
        this.ivClose = ivClose;
        this.tvDesc = tvDesc;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * No parent is given, so the returned root is detached and has no container-derived layout
     * params.
     */
    @NonNull
    public static OverlaySignRulerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OverlaySignRulerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach stays false in the inflater; addView attaches afterwards when requested and needs
        // a non-null parent.
        View root = inflater.inflate(R.layout.overlay_sign_ruler, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OverlaySignRulerBinding bind(@NonNull View rootView) {
        // Lookups use the snake_case IDs iv_close and tv_desc, and the first one missing throws
        // NullPointerException with its name.
        ImageView ivClose = rootView.findViewById(R.id.iv_close);
        if (ivClose == null) {
            throw new NullPointerException("Missing required view with ID: iv_close");
        }
        TextView tvDesc = rootView.findViewById(R.id.tv_desc);
        if (tvDesc == null) {
            throw new NullPointerException("Missing required view with ID: tv_desc");
        }
        // A root that is not a FrameLayout throws ClassCastException here.
        return new OverlaySignRulerBinding((FrameLayout) rootView, ivClose, tvDesc);
    }
}
