/*
 * Inflates or wraps the overlay_minor_tips layout and binds its FrameLayout root plus two child
 * views, the ImageView ivClose and the TextView btnFillIn. inflate creates the tree, and bind does
 * the lookups and builds the instance.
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
 * View binding for res/layout/overlay_minor_tips.xml, as the build's view binding generation would write it.
 */
public final class OverlayMinorTipsBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final TextView btnFillIn;

    private OverlayMinorTipsBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivClose, @NonNull TextView btnFillIn) {
        this.rootView = rootView;
        this.ivClose = ivClose;
        this.btnFillIn = btnFillIn;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the returned root is unattached and has no parent-derived layout
     * params.
     */
    @NonNull
    public static OverlayMinorTipsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OverlayMinorTipsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is not forwarded to the inflater; addView below attaches instead, and it
        // throws if parent is null while attachToParent is true.
        View root = inflater.inflate(R.layout.overlay_minor_tips, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OverlayMinorTipsBinding bind(@NonNull View rootView) {
        // A null result for either ID aborts bind with a NullPointerException carrying that ID,
        // before any binding is created.
        ImageView ivClose = rootView.findViewById(R.id.ivClose);
        if (ivClose == null) {
            throw new NullPointerException("Missing required view with ID: ivClose");
        }
        TextView btnFillIn = rootView.findViewById(R.id.btnFillIn);
        if (btnFillIn == null) {
            throw new NullPointerException("Missing required view with ID: btnFillIn");
        }
        return new OverlayMinorTipsBinding((FrameLayout) rootView, ivClose, btnFillIn);
    }
}
