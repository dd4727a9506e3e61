/*
 * Binds the tips overlay: a root FrameLayout with the close image ivClose, the message text tvTips
 * and the confirm text btnOk. inflate builds the tree from overlay_tips and passes it to bind.
 * bind resolves each view by ID and throws on the first one absent, so a returned binding has
 * every field set.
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
 * View binding for res/layout/overlay_tips.xml, as the build's view binding generation would write it.
 */
public final class OverlayTipsBinding implements ViewBinding {
    /**
     * getRoot returns this view and bind casts it, so the layout's root has to be a FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final TextView tvTips;

    @NonNull
    public final TextView btnOk;

    private OverlayTipsBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivClose, @NonNull TextView tvTips, @NonNull TextView btnOk) {
        this.rootView = rootView;
        this.ivClose = ivClose;
        this.tvTips = tvTips;
        this.btnOk = btnOk;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OverlayTipsBinding inflate(@NonNull LayoutInflater inflater) {
        // Standalone inflation: the parent is null and nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OverlayTipsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attach is forced to false, so the parent, if any, only shapes LayoutParams. Adding
        // happens next, and it requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.overlay_tips, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OverlayTipsBinding bind(@NonNull View rootView) {
        // The views are checked in the order ivClose, tvTips, btnOk. The exception names the first
        // ID not found, and no binding is made.
        ImageView ivClose = rootView.findViewById(R.id.ivClose);
        if (ivClose == null) {
            throw new NullPointerException("Missing required view with ID: ivClose");
        }
        TextView tvTips = rootView.findViewById(R.id.tvTips);
        if (tvTips == null) {
            throw new NullPointerException("Missing required view with ID: tvTips");
        }
        TextView btnOk = rootView.findViewById(R.id.btnOk);
        if (btnOk == null) {
            throw new NullPointerException("Missing required view with ID: btnOk");
        }
        return new OverlayTipsBinding((FrameLayout) rootView, ivClose, tvTips, btnOk);
    }
}
