/*
 * Two one-shot flags send each show or hide to one of the abstract callbacks. The first show and
 * the first hide are kept apart from later ones. A single field holds the loading dialog, so a new
 * dialog replaces the old one and is never stacked on it.
 */
package com.britevik.xjxn.fragment.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/**
 * A tab that loads on first showing: the four callbacks follow the fragment as it is shown and
 * hidden by its activity, after its views are bound.
 */
public abstract class BaseLazyFragment extends Fragment {

    /**
     * Both flags start true and are cleared on first use, so each first callback runs at most once
     * per fragment instance.
     */
    private boolean firstVisible = true;
    private boolean firstInvisible = true;
    private ProgressDialog progressDialog;

    public abstract void onFirstUserVisible();

    public abstract void onUserVisible();

    public abstract void onFirstUserInvisible();

    public abstract void onUserInvisible();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The framework calls onHiddenChanged only when the hidden state changes. A fragment that
        // is shown from the start is sent here by hand; a hidden one waits for its first show.
        if (!isHidden()) {
            onHiddenChanged(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // For example, the first show finds firstVisible true, clears it and calls
        // onFirstUserVisible, and every later show calls onUserVisible; hides go the same way
        // through firstInvisible.
        if (!hidden && firstVisible) {
            firstVisible = false;
            onFirstUserVisible();
        } else if (!hidden) {
            onUserVisible();
        } else if (firstInvisible) {
            firstInvisible = false;
            onFirstUserInvisible();
        } else {
            onUserInvisible();
        }
    }

    protected void initRefresh(TwinklingRefreshLayout refresh, boolean enableLoadmore, RefreshListenerAdapter listener) {
        refresh.setEnableLoadmore(enableLoadmore);
        refresh.setOnRefreshListener(listener);
    }

    protected void showBlackLoading() {
        showDialogLoading();
    }

    protected void showDialogLoading() {
        // Any dialog still open is dismissed first, so only one is held and the earlier one is not
        // left on screen.
        hideProgressDialog();
        // The dialog is indeterminate and cancelable, so back closes it, but the field keeps it
        // until hideProgressDialog runs.
        progressDialog = ProgressDialog.show(getContext(), null, "加载中...", true, true);
    }

    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
