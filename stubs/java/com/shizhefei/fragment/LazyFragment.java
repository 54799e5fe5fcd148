/*
 * Stand-in for ViewPagerIndicator 1.1.x's LazyFragment (com.shizhefei.fragment.LazyFragment by
 * LuckyJayce), which is not served. The content is created the first time the fragment is visible
 * to the user (at once when it is visible on creation, else when a ViewPager makes it the current
 * page); until then an empty FrameLayout holds its place.
 * Hooks: onCreateViewLazy, onResumeLazy, onPauseLazy, onFragmentStartLazy (shown),
 * onFragmentStopLazy (hidden) and onDestroyViewLazy (before the view goes). showLoadingDialog() and
 * hideLoadingDialog() show and hide a loading dialog (the app's copy has them; its fragments call
 * them).
 */
package com.shizhefei.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LazyFragment extends BaseFragment {
    private boolean isInit;
    private boolean isStart;
    private Bundle savedState;
    private FrameLayout placeholder;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        savedState = savedInstanceState;
        if (getUserVisibleHint()) {
            init();
        } else {
            placeholder = new FrameLayout(getActivity());
            placeholder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            super.setContentView(placeholder);
        }
    }

    private void init() {
        isInit = true;
        onCreateViewLazy(savedState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getContentView() == null) {
            return;
        }
        if (isVisibleToUser && !isInit) {
            init();
            if (isResumed()) {
                onResumeLazy();
            }
        }
        if (isInit) {
            if (isVisibleToUser && !isStart) {
                isStart = true;
                onFragmentStartLazy();
            } else if (!isVisibleToUser && isStart) {
                isStart = false;
                onFragmentStopLazy();
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if (placeholder != null) {
            setContentView(getInflater().inflate(layoutResID, placeholder, false));
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view) {
        if (placeholder != null && view != placeholder) {
            placeholder.removeAllViews();
            placeholder.addView(view);
        } else {
            super.setContentView(view);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isInit && !isStart && getUserVisibleHint()) {
            isStart = true;
            onFragmentStartLazy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInit) {
            onResumeLazy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isInit) {
            onPauseLazy();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isInit && isStart && getUserVisibleHint()) {
            isStart = false;
            onFragmentStopLazy();
        }
    }

    @Override
    public void onDestroyView() {
        hideLoadingDialog();
        if (isInit) {
            onDestroyViewLazy();
        }
        isInit = false;
        isStart = false;
        placeholder = null;
        super.onDestroyView();
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    protected void onResumeLazy() {
    }

    protected void onPauseLazy() {
    }

    protected void onFragmentStartLazy() {
    }

    protected void onFragmentStopLazy() {
    }

    protected void onDestroyViewLazy() {
    }

    /** Shows a modal loading dialog over the host activity; nothing while detached. */
    public void showLoadingDialog() {
        if (getActivity() == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /** Hides the loading dialog of showLoadingDialog(). */
    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
