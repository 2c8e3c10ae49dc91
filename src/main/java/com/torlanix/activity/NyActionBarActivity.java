package com.torlanix.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.torlanix.base.provider.analytics.AnalyticsProvider;
import com.torlanix.base.views.appcompat.ActionBarModeHandler;
import com.torlanix.base.views.appcompat.IActionBarFragment;
import com.torlanix.module.base.R;

/**
 * Activity whose titles and custom views are shown through actionBarModeHandler as the action
 * bar's custom view.
 */
public abstract class NyActionBarActivity extends NyBaseActionBarActivity
    implements IActionBarFragment {

    public ActionBarModeHandler actionBarModeHandler;

    public NyActionBarActivity() {
        this.actionBarModeHandler = new ActionBarModeHandler();
    }

    /**
     * Shows the title in the custom action bar view.
     *
     * @param title 顯示標題
     */
    @Override
    public void setActionBarTitle(@NonNull String title) {
        // setDisplayOptions(int) replaces the whole option mask, so only the custom view stays
        // visible. This throws if no support action bar has been set.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.actionBarModeHandler.showTitle(title, this);
    }

    /**
     * Shows the title string resource in the custom action bar view.
     *
     * @param resid 顯示標題
     */
    @Override
    public void setActionBarTitleRes(@StringRes int resid) {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.actionBarModeHandler.showTitle(getString(resid), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows the given layout as the custom action bar view.
     *
     * @param customLayoutId
     */
    public void setActionBarWithCustomLayout(int customLayoutId) {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.actionBarModeHandler.showCustomLayout(this, customLayoutId);
    }

    /**
     * Shows the given view as the custom action bar view.
     *
     * @param customView
     */
    public void setActionBarWithCustomView(View customView) {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.actionBarModeHandler.showCustomView(customView, this, Gravity.LEFT);
    }

    public void setActionBarWithCustomViewMatchParent(View customView) {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.actionBarModeHandler.showCustomViewMatchParent(customView, this);
    }

    /**
     * Rejects a toolbar that already carries its own title; titles go through setActionBarTitle().
     *
     * @param toolbar
     */
    @Override
    @CallSuper
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        if (null != toolbar) {
            // A title equal to app_name counts as unset. Any other non-empty title throws, so
            // titles only come from setActionBarTitle().
            boolean isSetTitleDone = !TextUtils.isEmpty(toolbar.getTitle()) && !toolbar.getTitle()
                .equals(getString(R.string.app_name));
            if (isSetTitleDone) {
                throw new IllegalStateException("Use setActionBarTitle() instead");
            }
            // Cleared so the toolbar's own title never shows beside the custom view.
            toolbar.setTitle("");
        }
        super.setSupportActionBar(toolbar);
    }

    public void sendAnalyticsEvent(String screenName) {
        AnalyticsProvider.getInstance().trackScreen(screenName);
    }
}
