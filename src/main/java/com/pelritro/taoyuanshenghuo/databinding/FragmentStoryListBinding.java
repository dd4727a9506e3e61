/*
 * Binds the story list layout: a FrameLayout root holding the rvItems RecyclerView, with no
 * toolbar. bind resolves that single id and throws a NullPointerException if it is absent.
 */
package com.pelritro.taoyuanshenghuo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.pelritro.taoyuanshenghuo.R;

/**
 * View binding for res/layout/fragment_story_list.xml, as the build's view binding generation would write it.
 */
public final class FragmentStoryListBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final RecyclerView rvItems;

    private FragmentStoryListBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView rvItems) {
        this.rootView = rootView;
        this.rvItems = rvItems;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentStoryListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentStoryListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false and attaching is done below, so the returned view is the layout
        // root that bind casts.
        View root = inflater.inflate(R.layout.fragment_story_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentStoryListBinding bind(@NonNull View rootView) {
        RecyclerView rvItems = rootView.findViewById(R.id.rvItems);
        if (rvItems == null) {
            throw new NullPointerException("Missing required view with ID: rvItems");
        }
        // Only rvItems is checked; a root that is not a FrameLayout fails here with
        // ClassCastException.
        return new FragmentStoryListBinding((FrameLayout) rootView, rvItems);
    }
}
