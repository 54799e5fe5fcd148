/*
 * Abstract lazy-loading fragment that turns visibility signals into calls to onVisibleChanged,
 * which subclasses implement. Two separate paths call it: setUserVisibleHint together with
 * onViewCreated for pager pages, and onResume with onStop for lifecycle changes. Subclasses must
 * assign rootView themselves, because while it is null the hint, resume and stop paths fire
 * nothing. Since the two paths are independent, onVisibleChanged(true) can arrive twice in a row,
 * once from onViewCreated and once from onResume, so subclasses should tolerate repeats.
 */
package com.belveria.wallet.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Fragment的懒加载实现
 */
public abstract class LazyFragment extends BaseFragment {

    protected View rootView;

    /**
     * Set once a hint arrives after the view exists, so onViewCreated then skips its own initial
     * callback.
     */
    private boolean visibleHintSet;

    /**
     * Records that the hint path last reported true, so a false is sent only after a matching
     * true.
     */
    private boolean lazyLoaded;

    /**
     * Pairs the onResume true with the onStop false; it is separate from lazyLoaded and not
     * cleared by resetLazyState.
     */
    private boolean resumeLoaded = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives before rootView is set is only stored by super, and onViewCreated
        // reads it later through getUserVisibleHint.
        if (rootView == null) {
            return;
        }

        visibleHintSet = true;
        if (isVisibleToUser) {
            onVisibleChanged(true);
            lazyLoaded = true;
        } else {
            if (lazyLoaded) {
                onVisibleChanged(false);
                lazyLoaded = false;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetLazyState();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Covers a fragment that is visible from the start and never got a hint after its view
        // existed.
        if (!visibleHintSet && getUserVisibleHint()) {
            onVisibleChanged(true);
            lazyLoaded = true;
        }
    }

    @Override
    @Deprecated
    public final void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fires only on the first resume after each stop, and only while the visibility hint is
        // true.
        if (rootView != null && !resumeLoaded && getUserVisibleHint()) {
            resumeLoaded = true;
            onVisibleChanged(true);
        }
    }

    @Override
    @Deprecated
    public final void onStop() {
        super.onStop();

        // Sends false only when onResume sent true and the page still counts as visible, so hidden
        // pager pages get no extra false.
        if (rootView != null && resumeLoaded && getUserVisibleHint()) {
            resumeLoaded = false;
            onVisibleChanged(false);
        }
    }

    protected abstract void onVisibleChanged(boolean visible);

    /**
     * Runs in onCreate, so a recreated instance repeats its initial visibility callback.
     */
    private void resetLazyState() {
        visibleHintSet = false;
        lazyLoaded = false;
    }

    @Override
    public void navigateTo(Class t) {
        navigateToWithExtras(t, null);
    }

    @Override
    public void navigateToWithExtras(Class<?> t, Bundle bundle) {
        Intent intent = new Intent();
        // These overrides use getContext() in place of the cached application context.
        intent.setClass(getContext(), t);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void navigateForResult(Class t, int requestCode) {
        navigateForResultWithExtras(t, null, requestCode);
    }

    @Override
    public void navigateForResultWithExtras(Class<?> t, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(getContext(), t);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }
}
