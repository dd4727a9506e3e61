/*
 * Inflates or wraps the overlay_realname_verified layout and binds its FrameLayout root, the
 * ImageView ivClose, the EditText fields etName and etIdNumber, and the TextView btnSubmit. The
 * binding holds only view references, so any input stays in the EditText views themselves.
 */
package com.pelritro.taoyuanshenghuo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.pelritro.taoyuanshenghuo.R;

/**
 * View binding for res/layout/overlay_realname_verified.xml, as the build's view binding generation would write it.
 */
public final class OverlayRealnameVerifiedBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView ivClose;

    /**
     * Holds the view, not its text; getText on it returns the current input.
     */
    @NonNull
    public final EditText etName;

    @NonNull
    public final EditText etIdNumber;

    @NonNull
    public final TextView btnSubmit;

    /**
     * Reached only from bind, after all four child lookups have returned non-null.
     */
    private OverlayRealnameVerifiedBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivClose, @NonNull EditText etName, @NonNull EditText etIdNumber, @NonNull TextView btnSubmit) {
        this.rootView = rootView;
        this.ivClose = ivClose;
        this.etName = etName;
        this.etIdNumber = etIdNumber;
        this.btnSubmit = btnSubmit;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * The root comes back detached, so the caller decides where it goes.
     */
    @NonNull
    public static OverlayRealnameVerifiedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OverlayRealnameVerifiedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is forced false here; attaching, when requested, happens through addView, which
        // requires a non-null parent.
        View root = inflater.inflate(R.layout.overlay_realname_verified, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OverlayRealnameVerifiedBinding bind(@NonNull View rootView) {
        // A missing ID makes bind throw NullPointerException naming it, and later IDs are not
        // checked.
        ImageView ivClose = rootView.findViewById(R.id.ivClose);
        if (ivClose == null) {
            throw new NullPointerException("Missing required view with ID: ivClose");
        }
        EditText etName = rootView.findViewById(R.id.etName);
        if (etName == null) {
            throw new NullPointerException("Missing required view with ID: etName");
        }
        EditText etIdNumber = rootView.findViewById(R.id.etIdNumber);
        if (etIdNumber == null) {
            throw new NullPointerException("Missing required view with ID: etIdNumber");
        }
        TextView btnSubmit = rootView.findViewById(R.id.btnSubmit);
        if (btnSubmit == null) {
            throw new NullPointerException("Missing required view with ID: btnSubmit");
        }
        // Throws ClassCastException if the root is not a FrameLayout.
        return new OverlayRealnameVerifiedBinding((FrameLayout) rootView, ivClose, etName, etIdNumber, btnSubmit);
    }
}
