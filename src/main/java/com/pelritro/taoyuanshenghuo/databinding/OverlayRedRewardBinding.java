/*
 * Inflates or wraps the overlay_red_reward layout and binds its FrameLayout root, the ImageView
 * ivClose and the TextViews tvAmount and btnReceive. Construction happens only in bind, after each
 * of the three lookups finds its view.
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
 * View binding for res/layout/overlay_red_reward.xml, as the build's view binding generation would write it.
 */
public final class OverlayRedRewardBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView ivClose;

    /**
     * Only the TextView is stored, and no amount value is kept in this class.
     */
    @NonNull
    public final TextView tvAmount;

    @NonNull
    public final TextView btnReceive;

    private OverlayRedRewardBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivClose, @NonNull TextView tvAmount, @NonNull TextView btnReceive) {
        this.rootView = rootView;
        this.ivClose = ivClose;
        this.tvAmount = tvAmount;
        this.btnReceive = btnReceive;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * No parent is supplied, so the root comes back detached and without layout params from a
     * container.
     */
    @NonNull
    public static OverlayRedRewardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OverlayRedRewardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached in every case, then attaches with addView if asked; a null parent with
        // attachToParent true throws there.
        View root = inflater.inflate(R.layout.overlay_red_reward, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OverlayRedRewardBinding bind(@NonNull View rootView) {
        // Each lookup throws NullPointerException naming the missing ID, so bind returns only a
        // fully populated binding.
        ImageView ivClose = rootView.findViewById(R.id.ivClose);
        if (ivClose == null) {
            throw new NullPointerException("Missing required view with ID: ivClose");
        }
        TextView tvAmount = rootView.findViewById(R.id.tvAmount);
        if (tvAmount == null) {
            throw new NullPointerException("Missing required view with ID: tvAmount");
        }
        TextView btnReceive = rootView.findViewById(R.id.btnReceive);
        if (btnReceive == null) {
            throw new NullPointerException("Missing required view with ID: btnReceive");
        }
        // Casts the root to FrameLayout, and any other root type throws ClassCastException.
        return new OverlayRedRewardBinding((FrameLayout) rootView, ivClose, tvAmount, btnReceive);
    }
}
