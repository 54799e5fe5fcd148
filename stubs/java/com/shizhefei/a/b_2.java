/*
 * Stand-in for the obfuscated copy of ViewPagerIndicator's LazyFragment
 * (com.shizhefei.fragment.LazyFragment) that the app's release build carries as
 * com.shizhefei.a.b_2. The content is created the first time the fragment is visible to the user
 * (at once when it is visible on creation, else when a ViewPager makes it the current page); until
 * then an empty FrameLayout holds its place.
 * Hooks, each obfuscated one calling the real-named one: a(Bundle) = onCreateViewLazy,
 * d() = onResumeLazy, e() = onPauseLazy, g() = onFragmentStartLazy (shown), i() =
 * onFragmentStopLazy (hidden); b_() = onDestroyViewLazy (before the view goes, no real-named
 * twin: none is called). l() and m() show and hide a loading dialog (the app's copy has them;
 * its fragments call them).
 */
package com.shizhefei.a;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class b_2 extends a_2 {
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
        a(savedState);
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
                d();
            }
        }
        if (isInit) {
            if (isVisibleToUser && !isStart) {
                isStart = true;
                g();
            } else if (!isVisibleToUser && isStart) {
                isStart = false;
                i();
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
            g();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInit) {
            d();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isInit) {
            e();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isInit && isStart && getUserVisibleHint()) {
            isStart = false;
            i();
        }
    }

    @Override
    public void onDestroyView() {
        m();
        if (isInit) {
            b_();
        }
        isInit = false;
        isStart = false;
        placeholder = null;
        super.onDestroyView();
    }

    protected void a(Bundle savedInstanceState) {
        onCreateViewLazy(savedInstanceState);
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    protected void d() {
        onResumeLazy();
    }

    protected void onResumeLazy() {
    }

    protected void e() {
        onPauseLazy();
    }

    protected void onPauseLazy() {
    }

    protected void g() {
        onFragmentStartLazy();
    }

    protected void onFragmentStartLazy() {
    }

    protected void i() {
        onFragmentStopLazy();
    }

    protected void onFragmentStopLazy() {
    }

    protected void b_() {
    }

    /** Shows a modal loading dialog over the host activity; nothing while detached. */
    public void l() {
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

    /** Hides the loading dialog of l(). */
    public void m() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
