/*
 * Binds part_native_ad, whose root FrameLayout is itself the native ad container. There is nothing
 * to look up by ID, so bind never throws for a missing view.
 */
package com.pelritro.taoyuanshenghuo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.pelritro.taoyuanshenghuo.R;

/**
 * View binding for res/layout/part_native_ad.xml, as the build's view binding generation would write it.
 */
public final class PartNativeAdBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * The same object as rootView: both fields refer to the inflated root.
     */
    @NonNull
    public final FrameLayout nativeContainer;

    private PartNativeAdBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout nativeContainer) {
        this.rootView = rootView;
        this.nativeContainer = nativeContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PartNativeAdBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PartNativeAdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches. When attachToParent is true, the root is added to parent
        // afterwards, so parent must be non-null.
        View root = inflater.inflate(R.layout.part_native_ad, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PartNativeAdBinding bind(@NonNull View rootView) {
        // Casting the root is the only check: a root that is not a FrameLayout throws
        // ClassCastException here.
        FrameLayout nativeContainer = (FrameLayout) rootView;
        return new PartNativeAdBinding((FrameLayout) rootView, nativeContainer);
    }
}
