/*
 * Binds the yesterday-income overlay: a root FrameLayout, the close image ivClose, and two texts,
 * tvCash and tvDesc. OverlayYesterdayData fills the two texts from a server reply. inflate reads
 * overlay_yesterday_data and forwards the root to bind, which finds each view by ID and throws on
 * the first missing one.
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
 * View binding for res/layout/overlay_yesterday_data.xml, as the build's view binding generation would write it.
 */
public final class OverlayYesterdayDataBinding implements ViewBinding {
    /**
     * getRoot hands this out. bind casts the root to FrameLayout, so any other root type fails
     * there.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final TextView tvCash;

    @NonNull
    public final TextView tvDesc;

    private OverlayYesterdayDataBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivClose, @NonNull TextView tvCash, @NonNull TextView tvDesc) {
        this.rootView = rootView;
        this.ivClose = ivClose;
        this.tvCash = tvCash;
        this.tvDesc = tvDesc;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OverlayYesterdayDataBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so no LayoutParams come from one.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OverlayYesterdayDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Never lets the inflater attach. When attachToParent is true, the view is added to parent
        // explicitly, so parent must then be non-null.
        View root = inflater.inflate(R.layout.overlay_yesterday_data, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OverlayYesterdayDataBinding bind(@NonNull View rootView) {
        // ivClose, tvCash and tvDesc are required in that order. A NullPointerException names the
        // first absent ID, and no binding is returned.
        ImageView ivClose = rootView.findViewById(R.id.ivClose);
        if (ivClose == null) {
            throw new NullPointerException("Missing required view with ID: ivClose");
        }
        TextView tvCash = rootView.findViewById(R.id.tvCash);
        if (tvCash == null) {
            throw new NullPointerException("Missing required view with ID: tvCash");
        }
        TextView tvDesc = rootView.findViewById(R.id.tvDesc);
        if (tvDesc == null) {
            throw new NullPointerException("Missing required view with ID: tvDesc");
        }
        return new OverlayYesterdayDataBinding((FrameLayout) rootView, ivClose, tvCash, tvDesc);
    }
}
