/*
 * Forwards every click that BaseFragment routes to onViewClick on to handleClick, so subclasses
 * implement handleClick instead.
 */
package com.dreamlin.adapt;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.dreamlin.base.ui.BaseFragment;

/**
 * BaseFragment whose subclasses take clicks in handleClick.
 */
public abstract class AdaptBaseFragment<VB extends ViewBinding> extends BaseFragment<VB> {

    public abstract void handleClick(View view);

    @Override
    public void onViewClick(View view) {
        handleClick(view);
    }
}
