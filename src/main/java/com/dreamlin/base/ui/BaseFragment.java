package com.dreamlin.base.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewbinding.ViewBinding;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Fragment built on a view binding: subclasses inflate it in createBinding, set it up in onInit
 * and get clicks in onViewClick.
 */
public abstract class BaseFragment<VB extends ViewBinding> extends Fragment implements View.OnClickListener {

    private VB binding;
    private CompositeDisposable disposables;

    public abstract VB createBinding(LayoutInflater inflater, ViewGroup container);

    public abstract void onInit();

    public abstract void onViewClick(View view);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        disposables = new CompositeDisposable();
        binding = createBinding(inflater, container);
        View root = binding.getRoot();
        // Shown over other content, so touches must not fall through to the views below.
        root.setClickable(true);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onInit();
    }

    @Override
    public void onDestroyView() {
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    /** The binding while the view exists, else null. */
    @Nullable
    public VB getBinding() {
        return binding;
    }

    /** Subscriptions tied to the view; null before the view is created and after it is destroyed. */
    @Nullable
    public CompositeDisposable getDisposables() {
        return disposables;
    }

    /** Opens another page or overlay on the hosting activity. */
    public void navigate(Fragment fragment) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).open(fragment);
        }
    }

    /** Removes this fragment, together with anything opened above it. */
    public void close() {
        if (!isAdded()) {
            return;
        }
        FragmentManager fm = getParentFragmentManager();
        String tag = getTag();
        if (tag != null && !fm.isStateSaved()) {
            fm.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            fm.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public float dp2px(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
