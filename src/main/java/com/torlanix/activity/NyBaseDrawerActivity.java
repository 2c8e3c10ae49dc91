package com.torlanix.activity;

import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.torlanix.module.base.R;

/**
 * Activity with a back (up) button in its toolbar and a progress bar (id progressbar) in its
 * layout that fades in and out.
 */
public abstract class NyBaseDrawerActivity extends NyActionBarActivity {

    public void displayHomeAsUpEnabled() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /** Shows the action bar's custom view (the title) at the given gravity. */
    public void setDisplayShowCustomEnabled(int gravity) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            View customView = actionBar.getCustomView();
            if (customView != null) {
                actionBar.setCustomView(customView, new ActionBar.LayoutParams(gravity));
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    public void animateShowProgressBar() {
        View progressBar = findViewById(R.id.progressbar);
        if (progressBar != null) {
            progressBar.setAlpha(0f);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.animate().alpha(1f);
        }
    }

    public void animateHideProgressBar() {
        View progressBar = findViewById(R.id.progressbar);
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.animate().alpha(0f).withEndAction(() -> progressBar.setVisibility(View.GONE));
        }
    }
}
