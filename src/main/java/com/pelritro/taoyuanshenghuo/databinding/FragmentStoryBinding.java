/*
 * Exposes the story page: a toolbar binding and the tvStory text view under a LinearLayout root.
 * Both inflate overloads finish in bind, which checks toolbar and then tvStory and throws a
 * NullPointerException naming the first missing id.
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
 * View binding for res/layout/fragment_story.xml, as the build's view binding generation would write it.
 */
public final class FragmentStoryBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final PartToolbarBinding toolbar;

    /**
     * The story's text view; like the toolbar, it is valid only until BaseFragment clears its
     * binding in onDestroyView.
     */
    @NonNull
    public final TextView tvStory;

    private FragmentStoryBinding(@NonNull LinearLayout rootView, @NonNull PartToolbarBinding toolbar, @NonNull TextView tvStory) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.tvStory = tvStory;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentStoryBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the inflater gives the root no layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentStoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached and added by hand, so the returned root is the layout's own and never
        // parent.
        View root = inflater.inflate(R.layout.fragment_story, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentStoryBinding bind(@NonNull View rootView) {
        View toolbarView = rootView.findViewById(R.id.toolbar);
        if (toolbarView == null) {
            throw new NullPointerException("Missing required view with ID: toolbar");
        }
        PartToolbarBinding toolbar = PartToolbarBinding.bind(toolbarView);
        TextView tvStory = rootView.findViewById(R.id.tvStory);
        if (tvStory == null) {
            throw new NullPointerException("Missing required view with ID: tvStory");
        }
        // Throws ClassCastException here if the layout's root is not a LinearLayout.
        return new FragmentStoryBinding((LinearLayout) rootView, toolbar, tvStory);
    }
}
