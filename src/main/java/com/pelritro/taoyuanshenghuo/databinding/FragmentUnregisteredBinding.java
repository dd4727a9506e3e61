/*
 * Holds the unregistered page's views: a toolbar binding and the tvTips, tvQqGroup and btnCopy
 * text views under a LinearLayout root. inflate builds the tree, and bind resolves the four ids in
 * field order, throwing a NullPointerException that names the first missing one. The fields only
 * point into the tree; the caller sets text and listeners, not this class.
 */
package com.pelritro.taoyuanshenghuo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.pelritro.taoyuanshenghuo.R;

/**
 * View binding for res/layout/fragment_unregistered.xml, as the build's view binding generation would write it.
 */
public final class FragmentUnregisteredBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final PartToolbarBinding toolbar;

    @NonNull
    public final TextView tvTips;

    @NonNull
    public final TextView tvQqGroup;

    /**
     * A plain TextView reference. Clicks reach a BaseFragment only if the page registers that
     * fragment as the listener, which is possible because BaseFragment implements
     * View.OnClickListener.
     */
    @NonNull
    public final TextView btnCopy;

    private FragmentUnregisteredBinding(@NonNull LinearLayout rootView, @NonNull PartToolbarBinding toolbar, @NonNull TextView tvTips, @NonNull TextView tvQqGroup, @NonNull TextView btnCopy) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.tvTips = tvTips;
        this.tvQqGroup = tvQqGroup;
        this.btnCopy = btnCopy;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentUnregisteredBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentUnregisteredBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only for layout params. Attaching happens below when requested, and
        // a null parent with true throws there.
        View root = inflater.inflate(R.layout.fragment_unregistered, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentUnregisteredBinding bind(@NonNull View rootView) {
        // Looked up before the text views, so a missing toolbar is reported even when others are
        // also absent.
        View toolbarView = rootView.findViewById(R.id.toolbar);
        if (toolbarView == null) {
            throw new NullPointerException("Missing required view with ID: toolbar");
        }
        PartToolbarBinding toolbar = PartToolbarBinding.bind(toolbarView);
        TextView tvTips = rootView.findViewById(R.id.tvTips);
        if (tvTips == null) {
            throw new NullPointerException("Missing required view with ID: tvTips");
        }
        TextView tvQqGroup = rootView.findViewById(R.id.tvQqGroup);
        if (tvQqGroup == null) {
            throw new NullPointerException("Missing required view with ID: tvQqGroup");
        }
        TextView btnCopy = rootView.findViewById(R.id.btnCopy);
        if (btnCopy == null) {
            throw new NullPointerException("Missing required view with ID: btnCopy");
        }
        // Needs the layout's root to be a LinearLayout, else it throws ClassCastException.
        return new FragmentUnregisteredBinding((LinearLayout) rootView, toolbar, tvTips, tvQqGroup, btnCopy);
    }
}
