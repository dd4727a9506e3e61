/*
 * Inflates or wraps the fragment_web layout and holds typed references to its LinearLayout root, a
 * nested PartToolbarBinding and a WebView. Both inflate overloads end in bind, which does every
 * lookup up front, so an instance exists only with all three references set.
 */
package com.pelritro.taoyuanshenghuo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.pelritro.taoyuanshenghuo.R;

/**
 * View binding for res/layout/fragment_web.xml, as the build's view binding generation would write it.
 */
public final class FragmentWebBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final PartToolbarBinding toolbar;

    @NonNull
    public final WebView webView;

    private FragmentWebBinding(@NonNull LinearLayout rootView, @NonNull PartToolbarBinding toolbar, @NonNull WebView webView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.webView = webView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentWebBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent goes to the inflater only so it can supply layout params, with attach left false;
     * addView below does the attaching, so attachToParent true with a null parent throws there.
     */
    @NonNull
    public static FragmentWebBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_web, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentWebBinding bind(@NonNull View rootView) {
        // A missing ID throws NullPointerException naming it, so a view dropped from the layout
        // fails here at bind time.
        View toolbarView = rootView.findViewById(R.id.toolbar);
        if (toolbarView == null) {
            throw new NullPointerException("Missing required view with ID: toolbar");
        }
        // The toolbar view is passed to PartToolbarBinding.bind and kept as that binding rather
        // than as a raw View.
        PartToolbarBinding toolbar = PartToolbarBinding.bind(toolbarView);
        WebView webView = rootView.findViewById(R.id.webView);
        if (webView == null) {
            throw new NullPointerException("Missing required view with ID: webView");
        }
        // Throws ClassCastException if the root is not a LinearLayout.
        return new FragmentWebBinding((LinearLayout) rootView, toolbar, webView);
    }
}
