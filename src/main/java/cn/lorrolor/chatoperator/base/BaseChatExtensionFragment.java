/*
 * Base for the chat input panel pages: it drives a fixed set of hooks from the fragment lifecycle,
 * namely onArgumentsReady in onCreate, createContentView and then initViews when the view is
 * built, initData once the activity exists and the page is visible, and onRelease at destroy. The
 * chat window supplies its Handler and EditText through bindHandlerAndInput, and subclasses post
 * to that handler with sendMessage. The hidden state is saved across recreation and reapplied by a
 * fragment transaction.
 */
package cn.lorrolor.chatoperator.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;

import app.util.DensityScaler;

import logging.Logger;

/**
 * 所有输入区域的Fragment继承它
 */
public abstract class BaseChatExtensionFragment extends Fragment {

    //标记是否已初始化
    public boolean initialized = false;
    //标记是否需要加载数据
    public boolean dataLoaded = true;
    //根view
    public View rootView;

    /**
     * Arguments captured in onCreate; null when none were set.
     */
    public Bundle args;
    /**
     * Set from the inflater in onCreateView, or from the application context in onActivityCreated
     * if still null.
     */
    public Context context;
    /**
     * Handler and input box are supplied by bindHandlerAndInput and cleared in onDestroy;
     * sendMessage does nothing while handler is null.
     */
    public Handler handler;
    public EditText inputEditText;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments();
        onArgumentsReady(args);
        restoreHiddenState(savedInstanceState);//恢复隐藏状态
    }


    public void onArgumentsReady(@Nullable Bundle bundle) {
        //onCreate的时候arguments已经set进来
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = inflater.getContext();
        // The inflater's context must be an Activity, otherwise this cast throws; density is
        // adapted before the subclass inflates its layout.
        Activity activity = (Activity) context;
        DensityScaler.adaptDensity(activity, activity.getApplication());
        rootView = createContentView(inflater, container, savedInstanceState);
        rootView.setLayoutParams(rootView.getLayoutParams());
        return rootView;
    }

    /**
     * 创建需要显示的view
     */
    public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    public void initViews() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //初始化完毕
        initialized = true;
        context = context == null ? Objects.requireNonNull(getActivity()).getApplicationContext() : context;
        // Because shouldLoadData returns true, dataLoaded stays true, so initData runs here and
        // again on each later visible hint.
        if (getUserVisibleHint() && dataLoaded) {
            dataLoaded = shouldLoadData();
            initData();
        }
    }

    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * 做初始化操作
     */
    public void initData() {
    }

    /**
     * 如果返回true，则加载数据，否则不加载
     */
    public final boolean shouldLoadData() {
        return true;
    }

    @SuppressWarnings("all")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //对用户可见
            if (initialized && dataLoaded) {
                dataLoaded = shouldLoadData();
                initData();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Read back by restoreHiddenState when the fragment is recreated.
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        //在此将handler和editText的引用置空，避免内存泄漏
        if (handler != null) {
            // Drops pending messages and callbacks for all tokens before the handler reference is
            // released.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        inputEditText = null;
        onRelease();
    }

    public void onRelease() {
    }

    /**
     * 恢复隐藏状态需要使用的key
     */
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";

    public final void restoreHiddenState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            // Reapplies the saved hidden or shown state in a new transaction; throws if no
            // fragment manager is available.
            FragmentTransaction ft = Objects.requireNonNull(getFragmentManager()).beginTransaction();
            if (isHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }

    public final void sendMessage(int what, int arg1, int arg2, Object obj) {
        if (handler != null) {
            Logger.withTag("输入面板").print("what : " + what + ", arg1 : " + arg1 + ", arg2 : " + arg2 + ", obj : " + obj);
            handler.sendMessage(Message.obtain(handler, what, arg1, arg2, obj));
        }
    }

    /**
     *
     * @param handler   聊窗的handler
     * @param editText   聊窗的输入框
     */
    public final void bindHandlerAndInput(int barHeight, Handler handler, EditText editText) {
        this.handler = handler;
        this.inputEditText = editText;
    }

    public final void sendVisibilityMessage( boolean isHidden) {
        // Message code 5 carries 1 in arg1 when visible: sendVisibilityMessage(false) posts (5, 1,
        // 0, null).
        sendMessage(5, !isHidden ? 1 : 0, 0, null);
    }


}
