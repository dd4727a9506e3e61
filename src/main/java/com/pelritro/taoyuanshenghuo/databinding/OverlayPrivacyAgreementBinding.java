/*
 * Inflates or wraps the overlay_privacy_agreement layout and binds its FrameLayout root and five
 * TextViews: tvContent, tvAgreement, btnAgree, tvAgree and btnDisagree. Every path goes through
 * bind, which checks all five IDs before constructing the object, so a binding either has every
 * field set or is never returned.
 */
package com.pelritro.taoyuanshenghuo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.pelritro.taoyuanshenghuo.R;

/**
 * View binding for res/layout/overlay_privacy_agreement.xml, as the build's view binding generation would write it.
 */
public final class OverlayPrivacyAgreementBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView tvContent;

    @NonNull
    public final TextView tvAgreement;

    /**
     * Distinct from tvAgree below, since each field is bound to its own ID; swapping the IDs in
     * the layout swaps which view each field points at.
     */
    @NonNull
    public final TextView btnAgree;

    @NonNull
    public final TextView tvAgree;

    @NonNull
    public final TextView btnDisagree;

    private OverlayPrivacyAgreementBinding(@NonNull FrameLayout rootView, @NonNull TextView tvContent, @NonNull TextView tvAgreement, @NonNull TextView btnAgree, @NonNull TextView tvAgree, @NonNull TextView btnDisagree) {
        this.rootView = rootView;
        this.tvContent = tvContent;
        this.tvAgreement = tvAgreement;
        this.btnAgree = btnAgree;
        this.tvAgree = tvAgree;
        this.btnDisagree = btnDisagree;
    }

    /**
     * Returns the FrameLayout itself, narrowing the View return type of ViewBinding so callers
     * need no cast.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OverlayPrivacyAgreementBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OverlayPrivacyAgreementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach false gives the inflater a parent for layout params while
        // leaving the single attach step to addView.
        View root = inflater.inflate(R.layout.overlay_privacy_agreement, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OverlayPrivacyAgreementBinding bind(@NonNull View rootView) {
        // IDs are looked up in declaration order, so if several are missing the message names only
        // the first, for example tvContent before btnDisagree.
        TextView tvContent = rootView.findViewById(R.id.tvContent);
        if (tvContent == null) {
            throw new NullPointerException("Missing required view with ID: tvContent");
        }
        TextView tvAgreement = rootView.findViewById(R.id.tvAgreement);
        if (tvAgreement == null) {
            throw new NullPointerException("Missing required view with ID: tvAgreement");
        }
        TextView btnAgree = rootView.findViewById(R.id.btnAgree);
        if (btnAgree == null) {
            throw new NullPointerException("Missing required view with ID: btnAgree");
        }
        TextView tvAgree = rootView.findViewById(R.id.tvAgree);
        if (tvAgree == null) {
            throw new NullPointerException("Missing required view with ID: tvAgree");
        }
        TextView btnDisagree = rootView.findViewById(R.id.btnDisagree);
        if (btnDisagree == null) {
            throw new NullPointerException("Missing required view with ID: btnDisagree");
        }
        // The cast assumes the root is a FrameLayout, and any other root type throws
        // ClassCastException.
        return new OverlayPrivacyAgreementBinding((FrameLayout) rootView, tvContent, tvAgreement, btnAgree, tvAgree, btnDisagree);
    }
}
