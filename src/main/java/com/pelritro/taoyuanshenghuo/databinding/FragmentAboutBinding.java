/*
 * Gives typed access to the about page. inflate builds the view tree from the layout, bind looks
 * up the toolbar and both text views by id, and the private constructor stores them with the root
 * that getRoot returns. It fits as the VB of a BaseFragment, which holds it only from onCreateView
 * until onDestroyView.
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
 * View binding for res/layout/fragment_about.xml, as the build's view binding generation would write it.
 */
public final class FragmentAboutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * A binding built from the view with id toolbar, not that view itself.
     */
    @NonNull
    public final PartToolbarBinding toolbar;

    @NonNull
    public final TextView tvVersion;

    @NonNull
    public final TextView tvDesc;

    private FragmentAboutBinding(@NonNull LinearLayout rootView, @NonNull PartToolbarBinding toolbar, @NonNull TextView tvVersion, @NonNull TextView tvDesc) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.tvVersion = tvVersion;
        this.tvDesc = tvDesc;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes have nothing to resolve against, and the
        // view is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false even when attaching, so the result is the layout's own
        // root, which bind and its LinearLayout cast need; parent still supplies the layout
        // params.
        View root = inflater.inflate(R.layout.fragment_about, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAboutBinding bind(@NonNull View rootView) {
        View toolbarView = rootView.findViewById(R.id.toolbar);
        if (toolbarView == null) {
            throw new NullPointerException("Missing required view with ID: toolbar");
        }
        PartToolbarBinding toolbar = PartToolbarBinding.bind(toolbarView);
        TextView tvVersion = rootView.findViewById(R.id.tvVersion);
        if (tvVersion == null) {
            throw new NullPointerException("Missing required view with ID: tvVersion");
        }
        TextView tvDesc = rootView.findViewById(R.id.tvDesc);
        if (tvDesc == null) {
            throw new NullPointerException("Missing required view with ID: tvDesc");
        }
        return new FragmentAboutBinding((LinearLayout) rootView, toolbar, tvVersion, tvDesc);
    }
}
