/*
 * Binds the invite page: a toolbar binding, the tvShareUrl and tvProfit text views, and the
 * btnShare and btnMoments text views. inflate produces the tree, and bind resolves all five ids
 * under a LinearLayout root, throwing on the first one that is absent. Each instance is immutable
 * once built, and only getRoot exposes the private root.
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
 * View binding for res/layout/fragment_invite_money.xml, as the build's view binding generation would write it.
 */
public final class FragmentInviteMoneyBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final PartToolbarBinding toolbar;

    @NonNull
    public final TextView tvShareUrl;

    @NonNull
    public final TextView tvProfit;

    @NonNull
    public final TextView btnShare;

    /**
     * Like every field here, this is a reference into the bound tree that is valid only while the
     * fragment's view exists; BaseFragment sets its binding to null in onDestroyView.
     */
    @NonNull
    public final TextView btnMoments;

    private FragmentInviteMoneyBinding(@NonNull LinearLayout rootView, @NonNull PartToolbarBinding toolbar, @NonNull TextView tvShareUrl, @NonNull TextView tvProfit, @NonNull TextView btnShare, @NonNull TextView btnMoments) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.tvShareUrl = tvShareUrl;
        this.tvProfit = tvProfit;
        this.btnShare = btnShare;
        this.btnMoments = btnMoments;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentInviteMoneyBinding inflate(@NonNull LayoutInflater inflater) {
        // Returns a detached tree whose root has no layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentInviteMoneyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the root's layout_ attributes resolve against it, even though
        // attaching happens separately below.
        View root = inflater.inflate(R.layout.fragment_invite_money, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentInviteMoneyBinding bind(@NonNull View rootView) {
        // The lookup order matches the field order, toolbar through btnMoments. When a layout
        // lacks several ids, the message names only the earliest.
        View toolbarView = rootView.findViewById(R.id.toolbar);
        if (toolbarView == null) {
            throw new NullPointerException("Missing required view with ID: toolbar");
        }
        PartToolbarBinding toolbar = PartToolbarBinding.bind(toolbarView);
        TextView tvShareUrl = rootView.findViewById(R.id.tvShareUrl);
        if (tvShareUrl == null) {
            throw new NullPointerException("Missing required view with ID: tvShareUrl");
        }
        TextView tvProfit = rootView.findViewById(R.id.tvProfit);
        if (tvProfit == null) {
            throw new NullPointerException("Missing required view with ID: tvProfit");
        }
        TextView btnShare = rootView.findViewById(R.id.btnShare);
        if (btnShare == null) {
            throw new NullPointerException("Missing required view with ID: btnShare");
        }
        TextView btnMoments = rootView.findViewById(R.id.btnMoments);
        if (btnMoments == null) {
            throw new NullPointerException("Missing required view with ID: btnMoments");
        }
        // A root that is not a LinearLayout fails this cast with ClassCastException.
        return new FragmentInviteMoneyBinding((LinearLayout) rootView, toolbar, tvShareUrl, tvProfit, btnShare, btnMoments);
    }
}
