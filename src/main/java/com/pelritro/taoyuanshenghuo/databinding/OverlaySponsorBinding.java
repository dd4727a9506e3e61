/*
 * Holds typed references to the sponsor overlay's root FrameLayout and its four views: ivClose,
 * tvGold, tvLave and btnSponsor. Both inflate overloads build the view tree and pass it to bind.
 * bind looks up each view by ID and fails fast if one is absent. Callers therefore get either a
 * complete binding or an exception.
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
 * View binding for res/layout/overlay_sponsor.xml, as the build's view binding generation would write it.
 */
public final class OverlaySponsorBinding implements ViewBinding {
    /**
     * getRoot returns this view. bind casts it to FrameLayout, so a layout whose root is another
     * type fails there with a ClassCastException.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final TextView tvGold;

    @NonNull
    public final TextView tvLave;

    @NonNull
    public final TextView btnSponsor;

    /**
     * Private, so instances come only from bind after every view has been found.
     */
    private OverlaySponsorBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivClose, @NonNull TextView tvGold, @NonNull TextView tvLave, @NonNull TextView btnSponsor) {
        this.rootView = rootView;
        this.ivClose = ivClose;
        this.tvGold = tvGold;
        this.tvLave = tvLave;
        this.btnSponsor = btnSponsor;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OverlaySponsorBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the root gets no LayoutParams from a
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OverlaySponsorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach set to false, even when asked to attach, so parent only
        // supplies LayoutParams and the view is added by hand below. parent must be non-null
        // whenever attachToParent is true.
        View root = inflater.inflate(R.layout.overlay_sponsor, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OverlaySponsorBinding bind(@NonNull View rootView) {
        // Views are looked up in field order, and the first missing ID throws and names that ID. A
        // layout missing both ivClose and tvGold reports only ivClose.
        ImageView ivClose = rootView.findViewById(R.id.ivClose);
        if (ivClose == null) {
            throw new NullPointerException("Missing required view with ID: ivClose");
        }
        TextView tvGold = rootView.findViewById(R.id.tvGold);
        if (tvGold == null) {
            throw new NullPointerException("Missing required view with ID: tvGold");
        }
        TextView tvLave = rootView.findViewById(R.id.tvLave);
        if (tvLave == null) {
            throw new NullPointerException("Missing required view with ID: tvLave");
        }
        TextView btnSponsor = rootView.findViewById(R.id.btnSponsor);
        if (btnSponsor == null) {
            throw new NullPointerException("Missing required view with ID: btnSponsor");
        }
        return new OverlaySponsorBinding((FrameLayout) rootView, ivClose, tvGold, tvLave, btnSponsor);
    }
}
