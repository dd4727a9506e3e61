/*
 * Inflates or wraps the overlay_fill_address layout and holds typed references to its FrameLayout
 * root, the ImageView ivClose, six EditText fields and the TextView btnConfirm. inflate only
 * creates the view tree, while bind performs all eight lookups and builds the binding once every
 * one has succeeded, so callers can read any field without null checks.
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
 * View binding for res/layout/overlay_fill_address.xml, as the build's view binding generation would write it.
 */
public final class OverlayFillAddressBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView ivClose;

    /**
     * The six EditText fields are separate views, and the binding stores only the views, so
     * entered text is read from each view itself, for example through getText.
     */
    @NonNull
    public final EditText etReceiver;

    @NonNull
    public final EditText etPhone;

    @NonNull
    public final EditText etProvince;

    @NonNull
    public final EditText etCity;

    @NonNull
    public final EditText etCounties;

    @NonNull
    public final EditText etAddress;

    @NonNull
    public final TextView btnConfirm;

    /**
     * Only bind calls this, passing the root and the eight non-null views in lookup order.
     */
    private OverlayFillAddressBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivClose, @NonNull EditText etReceiver, @NonNull EditText etPhone, @NonNull EditText etProvince, @NonNull EditText etCity, @NonNull EditText etCounties, @NonNull EditText etAddress, @NonNull TextView btnConfirm) {
        this.rootView = rootView;
        this.ivClose = ivClose;
        this.etReceiver = etReceiver;
        this.etPhone = etPhone;
        this.etProvince = etProvince;
        this.etCity = etCity;
        this.etCounties = etCounties;
        this.etAddress = etAddress;
        this.btnConfirm = btnConfirm;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OverlayFillAddressBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is given to the inflater with attach false so it can create layout params from
     * the parent's type; attaching is done separately by addView, which needs a non-null parent.
     */
    @NonNull
    public static OverlayFillAddressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.overlay_fill_address, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OverlayFillAddressBinding bind(@NonNull View rootView) {
        // Each of the eight lookups searches rootView and its descendants, and the first ID not
        // found stops bind with a NullPointerException naming it.
        ImageView ivClose = rootView.findViewById(R.id.ivClose);
        if (ivClose == null) {
            throw new NullPointerException("Missing required view with ID: ivClose");
        }
        EditText etReceiver = rootView.findViewById(R.id.etReceiver);
        if (etReceiver == null) {
            throw new NullPointerException("Missing required view with ID: etReceiver");
        }
        EditText etPhone = rootView.findViewById(R.id.etPhone);
        if (etPhone == null) {
            throw new NullPointerException("Missing required view with ID: etPhone");
        }
        EditText etProvince = rootView.findViewById(R.id.etProvince);
        if (etProvince == null) {
            throw new NullPointerException("Missing required view with ID: etProvince");
        }
        EditText etCity = rootView.findViewById(R.id.etCity);
        if (etCity == null) {
            throw new NullPointerException("Missing required view with ID: etCity");
        }
        EditText etCounties = rootView.findViewById(R.id.etCounties);
        if (etCounties == null) {
            throw new NullPointerException("Missing required view with ID: etCounties");
        }
        EditText etAddress = rootView.findViewById(R.id.etAddress);
        if (etAddress == null) {
            throw new NullPointerException("Missing required view with ID: etAddress");
        }
        // btnConfirm is declared as a TextView, so the view with this ID must be a TextView or
        // subclass, otherwise the assignment throws ClassCastException.
        TextView btnConfirm = rootView.findViewById(R.id.btnConfirm);
        if (btnConfirm == null) {
            throw new NullPointerException("Missing required view with ID: btnConfirm");
        }
        // The root is cast to FrameLayout, so a root of another type throws ClassCastException
        // after all lookups pass.
        return new OverlayFillAddressBinding((FrameLayout) rootView, ivClose, etReceiver, etPhone, etProvince, etCity, etCounties, etAddress, btnConfirm);
    }
}
