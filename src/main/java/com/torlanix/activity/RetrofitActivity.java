/*
 * Base activity that collects Rx subscriptions in one CompositeDisposable and owns a single lazily
 * created, non-cancelable ProgressDialog. Screens register subscriptions through retainDisposable
 * and toggle the dialog with showLoadingDialog and hideLoadingDialog. onDestroy dismisses the
 * dialog and clears the subscriptions before the superclass teardown. The action bar elevation
 * comes from getToolbarElevation, which subclasses can override.
 */
package com.torlanix.activity;

import android.app.ProgressDialog;
import android.view.View;

import androidx.annotation.IdRes;

import com.torlanix.base.utils.ui.Elevation;
import com.torlanix.module.base.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Activity base for screens that call the shop's API: keeps their Rx subscriptions until the
 * activity is destroyed, and shows a loading dialog while they wait.
 */
public class RetrofitActivity extends NyActionBarActivity {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private ProgressDialog loadingDialog;

    /** The toolbar's elevation, applied on each resume. */
    public Elevation getToolbarElevation() {
        return Elevation.LevelOne;
    }

    @Override
    public Elevation getActionBarElevation() {
        // Routes the parent's elevation hook through getToolbarElevation, so subclasses override
        // only that one method.
        return getToolbarElevation();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T bindView(@IdRes int id) {
        // The cast is unchecked here, so a mismatched view type surfaces as ClassCastException
        // where the result is assigned.
        return (T) findViewById(id);
    }

    public void retainDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @SuppressWarnings("deprecation")
    public void showLoadingDialog() {
        // Created once and reused, so repeated calls show the same dialog instead of stacking new
        // ones.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.loading));
            loadingDialog.setCancelable(false);
        }
        // Skips showing while the activity is finishing, so no dialog window is attached to an
        // activity that is going away.
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        hideLoadingDialog();
        // clear disposes every retained subscription but, unlike dispose, leaves the container
        // usable.
        disposables.clear();
        super.onDestroy();
    }
}
