package com.dreamlin.base.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Activity that shows pages and overlays as fragments stacked over its own content.
 */
public class BaseActivity extends FragmentActivity {

    /** Subscriptions tied to this activity; disposed in onDestroy. */
    public final CompositeDisposable disposable = new CompositeDisposable();

    /**
     * Adds the fragment on top of the content view and onto the back stack, under a tag unique
     * to this instance, so BaseFragment.close() and the back key remove it.
     */
    public void open(Fragment fragment) {
        if (isFinishing()) {
            return;
        }
        String tag = fragment.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(fragment));
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        disposable.dispose();
        super.onDestroy();
    }
}
