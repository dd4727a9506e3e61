/*
 * A placeholder input page with no content: it supplies a zero-size plain View and overrides every
 * hook with an empty body.
 */
package cn.lorrolor.chatoperator.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * 空Fragment，用来占位
 */
public class EmptyFragment extends BaseChatExtensionFragment {

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class sets context from the inflater before calling this method.
        View view = new View(this.context);
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        return view;
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onArgumentsReady(@Nullable Bundle bundle) {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }
}
