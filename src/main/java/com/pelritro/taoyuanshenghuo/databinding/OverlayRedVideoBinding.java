/*
 * Inflates or wraps the overlay_red_video layout and binds its FrameLayout root, four ImageViews,
 * the TextView tvGiveUp, the RelativeLayout rlAd and a nested PartNativeAdBinding for the view
 * with ID adLayout. inflate produces the view tree and hands it to bind, which checks all seven
 * IDs in order and wraps the adLayout view before building the instance.
 */
package com.pelritro.taoyuanshenghuo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.pelritro.taoyuanshenghuo.R;

/**
 * View binding for res/layout/overlay_red_video.xml, as the build's view binding generation would write it.
 */
public final class OverlayRedVideoBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final ImageView ivCover;

    @NonNull
    public final ImageView ivLogo;

    @NonNull
    public final ImageView ivOpen;

    @NonNull
    public final TextView tvGiveUp;

    /**
     * rlAd and adLayout are looked up independently by their own IDs, and nothing here requires
     * one to contain the other.
     */
    @NonNull
    public final RelativeLayout rlAd;

    /**
     * Nested binding for the view with ID adLayout, created by PartNativeAdBinding.bind rather
     * than stored as a raw View.
     */
    @NonNull
    public final PartNativeAdBinding adLayout;

    private OverlayRedVideoBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivClose, @NonNull ImageView ivCover, @NonNull ImageView ivLogo, @NonNull ImageView ivOpen, @NonNull TextView tvGiveUp, @NonNull RelativeLayout rlAd, @NonNull PartNativeAdBinding adLayout) {
        this.rootView = rootView;
        this.ivClose = ivClose;
        this.ivCover = ivCover;
        this.ivLogo = ivLogo;
        this.ivOpen = ivOpen;
        this.tvGiveUp = tvGiveUp;
        this.rlAd = rlAd;
        this.adLayout = adLayout;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OverlayRedVideoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent goes to the inflater with attach false so layout params can come from it; addView
     * below does the attaching and needs a non-null parent.
     */
    @NonNull
    public static OverlayRedVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.overlay_red_video, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OverlayRedVideoBinding bind(@NonNull View rootView) {
        // The first lookup to return null throws NullPointerException naming its ID, so no partial
        // binding is ever returned.
        ImageView ivClose = rootView.findViewById(R.id.ivClose);
        if (ivClose == null) {
            throw new NullPointerException("Missing required view with ID: ivClose");
        }
        ImageView ivCover = rootView.findViewById(R.id.ivCover);
        if (ivCover == null) {
            throw new NullPointerException("Missing required view with ID: ivCover");
        }
        ImageView ivLogo = rootView.findViewById(R.id.ivLogo);
        if (ivLogo == null) {
            throw new NullPointerException("Missing required view with ID: ivLogo");
        }
        ImageView ivOpen = rootView.findViewById(R.id.ivOpen);
        if (ivOpen == null) {
            throw new NullPointerException("Missing required view with ID: ivOpen");
        }
        TextView tvGiveUp = rootView.findViewById(R.id.tvGiveUp);
        if (tvGiveUp == null) {
            throw new NullPointerException("Missing required view with ID: tvGiveUp");
        }
        RelativeLayout rlAd = rootView.findViewById(R.id.rlAd);
        if (rlAd == null) {
            throw new NullPointerException("Missing required view with ID: rlAd");
        }
        // The adLayout view is fetched as a plain View and checked for null before
        // PartNativeAdBinding.bind wraps it, so a missing ID is reported here by name.
        View adLayoutView = rootView.findViewById(R.id.adLayout);
        if (adLayoutView == null) {
            throw new NullPointerException("Missing required view with ID: adLayout");
        }
        PartNativeAdBinding adLayout = PartNativeAdBinding.bind(adLayoutView);
        // Throws ClassCastException if the root is not a FrameLayout.
        return new OverlayRedVideoBinding((FrameLayout) rootView, ivClose, ivCover, ivLogo, ivOpen, tvGiveUp, rlAd, adLayout);
    }
}
