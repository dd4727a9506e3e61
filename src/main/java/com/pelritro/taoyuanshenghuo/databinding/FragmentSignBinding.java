/*
 * Wraps the sign page's views: a toolbar binding and the tvSignDays, tvAmount, btnCash and tvRule
 * text views under a LinearLayout root. bind is where every id is checked, in the order the fields
 * are declared, and a missing one stops it with a NullPointerException naming that id. The
 * instance only carries references; it sets no text or listeners.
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
 * View binding for res/layout/fragment_sign.xml, as the build's view binding generation would write it.
 */
public final class FragmentSignBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final PartToolbarBinding toolbar;

    @NonNull
    public final TextView tvSignDays;

    @NonNull
    public final TextView tvAmount;

    /**
     * It is typed as TextView, so if the layout makes btnCash a view that is not a TextView, the
     * assignment in bind throws ClassCastException.
     */
    @NonNull
    public final TextView btnCash;

    @NonNull
    public final TextView tvRule;

    private FragmentSignBinding(@NonNull LinearLayout rootView, @NonNull PartToolbarBinding toolbar, @NonNull TextView tvSignDays, @NonNull TextView tvAmount, @NonNull TextView btnCash, @NonNull TextView tvRule) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.tvSignDays = tvSignDays;
        this.tvAmount = tvAmount;
        this.btnCash = btnCash;
        this.tvRule = tvRule;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSignBinding inflate(@NonNull LayoutInflater inflater) {
        // The same as passing a null parent and false, so the result is detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSignBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is added to parent only after inflation and only when attachToParent is true;
        // parent must then be non-null.
        View root = inflater.inflate(R.layout.fragment_sign, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSignBinding bind(@NonNull View rootView) {
        // The toolbar is checked first: if it is missing, the later text views are never looked
        // up.
        View toolbarView = rootView.findViewById(R.id.toolbar);
        if (toolbarView == null) {
            throw new NullPointerException("Missing required view with ID: toolbar");
        }
        PartToolbarBinding toolbar = PartToolbarBinding.bind(toolbarView);
        TextView tvSignDays = rootView.findViewById(R.id.tvSignDays);
        if (tvSignDays == null) {
            throw new NullPointerException("Missing required view with ID: tvSignDays");
        }
        TextView tvAmount = rootView.findViewById(R.id.tvAmount);
        if (tvAmount == null) {
            throw new NullPointerException("Missing required view with ID: tvAmount");
        }
        TextView btnCash = rootView.findViewById(R.id.btnCash);
        if (btnCash == null) {
            throw new NullPointerException("Missing required view with ID: btnCash");
        }
        TextView tvRule = rootView.findViewById(R.id.tvRule);
        if (tvRule == null) {
            throw new NullPointerException("Missing required view with ID: tvRule");
        }
        // The root cast assumes fragment_sign's root is a LinearLayout; otherwise it throws
        // ClassCastException.
        return new FragmentSignBinding((LinearLayout) rootView, toolbar, tvSignDays, tvAmount, btnCash, tvRule);
    }
}
