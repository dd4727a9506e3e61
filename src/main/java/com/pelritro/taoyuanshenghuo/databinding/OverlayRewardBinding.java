/*
 * Inflates or wraps the overlay_reward layout and binds its FrameLayout root, nine child views and
 * a nested PartNativeAdBinding. The children form a left group and a right group, each with two
 * ImageViews and a TextView, plus the TextViews btnClose and btnWithdraw and the RelativeLayout
 * rlAd. Resource IDs are snake_case, such as btn_close, while the fields are camelCase, and bind's
 * error messages quote the resource names.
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
 * View binding for res/layout/overlay_reward.xml, as the build's view binding generation would write it.
 */
public final class OverlayRewardBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Declared as a TextView, so the view with ID btn_close must be a TextView or subclass, or
     * bind throws ClassCastException.
     */
    @NonNull
    public final TextView btnClose;

    /**
     * The left group of ivBlinkLeft, ivLeft and tvLeft mirrors the right group field for field,
     * and bind looks up each of the six under its own ID.
     */
    @NonNull
    public final ImageView ivBlinkLeft;

    @NonNull
    public final ImageView ivLeft;

    @NonNull
    public final TextView tvLeft;

    @NonNull
    public final ImageView ivBlinkRight;

    @NonNull
    public final ImageView ivRight;

    @NonNull
    public final TextView tvRight;

    @NonNull
    public final TextView btnWithdraw;

    @NonNull
    public final RelativeLayout rlAd;

    @NonNull
    public final PartNativeAdBinding adLayout;

    /**
     * Parameter order matches bind's lookup order; several parameters share a type, so swapping
     * two of the same type still compiles but binds the wrong view.
     */
    private OverlayRewardBinding(@NonNull FrameLayout rootView, @NonNull TextView btnClose, @NonNull ImageView ivBlinkLeft, @NonNull ImageView ivLeft, @NonNull TextView tvLeft, @NonNull ImageView ivBlinkRight, @NonNull ImageView ivRight, @NonNull TextView tvRight, @NonNull TextView btnWithdraw, @NonNull RelativeLayout rlAd, @NonNull PartNativeAdBinding adLayout) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.ivBlinkLeft = ivBlinkLeft;
        this.ivLeft = ivLeft;
        this.tvLeft = tvLeft;
        this.ivBlinkRight = ivBlinkRight;
        this.ivRight = ivRight;
        this.tvRight = tvRight;
        this.btnWithdraw = btnWithdraw;
        this.rlAd = rlAd;
        this.adLayout = adLayout;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OverlayRewardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates detached even when attachToParent is true, then attaches with addView; a null
     * parent in that case throws there.
     */
    @NonNull
    public static OverlayRewardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.overlay_reward, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OverlayRewardBinding bind(@NonNull View rootView) {
        // Lookups use snake_case resource IDs, so the message for a missing btnClose quotes
        // "btn_close", not the field name.
        TextView btnClose = rootView.findViewById(R.id.btn_close);
        if (btnClose == null) {
            throw new NullPointerException("Missing required view with ID: btn_close");
        }
        ImageView ivBlinkLeft = rootView.findViewById(R.id.iv_blink_left);
        if (ivBlinkLeft == null) {
            throw new NullPointerException("Missing required view with ID: iv_blink_left");
        }
        ImageView ivLeft = rootView.findViewById(R.id.iv_left);
        if (ivLeft == null) {
            throw new NullPointerException("Missing required view with ID: iv_left");
        }
        TextView tvLeft = rootView.findViewById(R.id.tv_left);
        if (tvLeft == null) {
            throw new NullPointerException("Missing required view with ID: tv_left");
        }
        ImageView ivBlinkRight = rootView.findViewById(R.id.iv_blink_right);
        if (ivBlinkRight == null) {
            throw new NullPointerException("Missing required view with ID: iv_blink_right");
        }
        ImageView ivRight = rootView.findViewById(R.id.iv_right);
        if (ivRight == null) {
            throw new NullPointerException("Missing required view with ID: iv_right");
        }
        TextView tvRight = rootView.findViewById(R.id.tv_right);
        if (tvRight == null) {
            throw new NullPointerException("Missing required view with ID: tv_right");
        }
        TextView btnWithdraw = rootView.findViewById(R.id.btn_withdraw);
        if (btnWithdraw == null) {
            throw new NullPointerException("Missing required view with ID: btn_withdraw");
        }
        RelativeLayout rlAd = rootView.findViewById(R.id.rl_ad);
        if (rlAd == null) {
            throw new NullPointerException("Missing required view with ID: rl_ad");
        }
        // The ad_layout view is null-checked as a plain View, then wrapped by
        // PartNativeAdBinding.bind into the adLayout field.
        View adLayoutView = rootView.findViewById(R.id.ad_layout);
        if (adLayoutView == null) {
            throw new NullPointerException("Missing required view with ID: ad_layout");
        }
        PartNativeAdBinding adLayout = PartNativeAdBinding.bind(adLayoutView);
        // Reached only when all ten lookups succeed, and a root that is not a FrameLayout throws
        // ClassCastException here.
        return new OverlayRewardBinding((FrameLayout) rootView, btnClose, ivBlinkLeft, ivLeft, tvLeft, ivBlinkRight, ivRight, tvRight, btnWithdraw, rlAd, adLayout);
    }
}
