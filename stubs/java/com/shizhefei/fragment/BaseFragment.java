/*
 * Stand-in for ViewPagerIndicator 1.1.x's BaseFragment (com.shizhefei.fragment.BaseFragment by
 * LuckyJayce), which is not served. A support Fragment whose content view is set with
 * setContentView from the hook onCreateView(Bundle). Unlike the library, onCreateView(LayoutInflater,
 * ViewGroup, Bundle) is not final: the app's fragments override it.
 */
package com.shizhefei.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {
    private LayoutInflater inflater;
    private ViewGroup container;
    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        onCreateView(savedInstanceState);
        return contentView;
    }

    /** Hook where a subclass sets its content view. */
    protected void onCreateView(Bundle savedInstanceState) {
    }

    public void setContentView(int layoutResID) {
        setContentView(inflater.inflate(layoutResID, container, false));
    }

    public void setContentView(View view) {
        contentView = view;
    }

    public View getContentView() {
        return contentView;
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }

    /** Looks the view up in the content view; null before there is one. */
    public View findViewById(int id) {
        return contentView != null ? contentView.findViewById(id) : null;
    }

    /** The application context; null while the fragment is not attached. */
    public Context getApplicationContext() {
        return getActivity() != null ? getActivity().getApplicationContext() : null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        container = null;
        inflater = null;
    }
}
