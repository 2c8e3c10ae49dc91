/*
 * Base activity that applies the app locale to its context and configuration, draws edge to edge
 * with inset padding, keeps status bar icons readable against the theme color, listens for app
 * update install progress, and watches connectivity while focused. The locale wrapping in
 * attachBaseContext runs before onCreate. The update listener is registered in onCreate and
 * removed in onDestroy or when an install ends. The network receiver is registered on each focus
 * gain and removed in onPause, which also hides the offline snack bar.
 */
package com.torlanix.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.torlanix.TorlaNixApp;
import com.torlanix.base.helper.NetworkHelper;
import com.torlanix.base.utils.NetworkUtils;
import com.torlanix.base.utils.ui.BaseTintUtils;
import com.torlanix.base.utils.ui.CmsColor;
import com.torlanix.base.utils.ui.Elevation;
import com.torlanix.base.utils.ui.UiUtilsKt;
import com.torlanix.base.views.appcompat.NetworkSnackBar;
import com.torlanix.core.locale.LocaleUtils;
import com.torlanix.module.base.R;

public class NyBaseActionBarActivity extends AppCompatActivity implements
        InstallStateUpdatedListener {

    public NetworkHelper networkHelper = new NetworkHelper();
    public NetworkSnackBar networkSnackBar = new NetworkSnackBar();
    public boolean networkCheckEnabled = true;
    public AppUpdateManager appUpdateManager;

    @Override
    public void applyOverrideConfiguration(Configuration configuration) {
        // Sets the app locale on the incoming configuration object and passes that same object on,
        // so resources resolve in the app language even when the system locale differs.
        configuration = withAppLocale(configuration);
        super.applyOverrideConfiguration(configuration);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Outside Robolectric the base context is wrapped with the localized context, app
        // initialization is ensured, and then the app locale is applied as an override
        // configuration.
        if (!"robolectric".equals(Build.FINGERPRINT)) {
            super.attachBaseContext(LocaleUtils.createLocalizedContext(newBase));
            TorlaNixApp.ensureInitialized();
            applyOverrideConfiguration(newBase.getResources().getConfiguration());
        } else {
            // Robolectric runs skip the locale wrapping
            super.attachBaseContext(newBase);
        }
    }

    public final void dismissNetworkSnackBar() {
        this.networkSnackBar.dismiss();
    }

    // perceived brightness with Rec. 601 luma weights
    public final boolean isLightColor(int color) {
        // Worked example: pure red gives 255 × 0.299 / 255 = 0.299, so it is dark; white gives 1.0
        // and mid gray 128 gives about 0.502, so both count as light.
        double brightness = (Color.red(color) * 0.299 + Color.green(color) * 0.587
                + Color.blue(color) * 0.114) / 255.0;
        return brightness > 0.5;
    }

    @Override
    public void onStateUpdate(@NonNull InstallState state) {
        // Ended installs and REQUIRES_UI_INTENT stop listening, and DOWNLOADED offers to finish
        // the install. Other statuses, such as downloading, do nothing and keep the listener
        // registered.
        switch (state.installStatus()) {
            case InstallStatus.CANCELED:
            case InstallStatus.FAILED:
            case InstallStatus.UNKNOWN:
            case InstallStatus.INSTALLED:
            case InstallStatus.REQUIRES_UI_INTENT:
                this.appUpdateManager.unregisterListener(NyBaseActionBarActivity.this);
                break;
            case InstallStatus.DOWNLOADED:
                // Without window focus the downloaded notice is skipped for this event, and the
                // listener stays registered.
                if (this.hasWindowFocus()) {
                    Snackbar
                            .make(
                                    getWindow().getDecorView().findViewById(android.R.id.content),
                                    getString(R.string.in_app_update_downloaded),
                                    Snackbar.LENGTH_LONG
                            ).setAction(
                                    getString(R.string.ok),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Installs the downloaded update, which restarts the
                                            // app.
                                            appUpdateManager.completeUpdate();
                                        }
                                    }
                            )
                            .setBackgroundTint(getColor(R.color.snack_bar_background))
                            .setTextColor(getColor(R.color.cms_color_white))
                            .setActionTextColor(getColor(R.color.cms_color_regularBlue))
                            .show();
                }
                break;
        }
    }

    /**
     * Applied to the action bar in every onResume; subclasses override this to change the level.
     */
    public Elevation getActionBarElevation() {
        return Elevation.LevelOne;
    }

    /**
     * Enables or disables the network check run when the window gains focus.
     *
     * @param networkCheckEnabled Is network check enabled when window on focused change.
     */
    public void setNetworkCheckEnabled(boolean networkCheckEnabled) {
        // Takes effect at the next focus gain; a receiver that is already registered stays until
        // onPause.
        this.networkCheckEnabled = networkCheckEnabled;
    }

    public final void applyWindowInsetsPadding() {
        Window window = this.getWindow();
        if (window != null) {
            ViewCompat.setOnApplyWindowInsetsListener(
                    window.getDecorView().findViewById(android.R.id.content),
                    (v, insets) -> {
                        Insets systemBars = insets.getInsets(
                                WindowInsetsCompat.Type.systemBars()
                                        | WindowInsetsCompat.Type.displayCutout()
                                        | WindowInsetsCompat.Type.ime()
                        );
                        // Top padding stays 0 because setSupportActionBar pads the toolbar by the
                        // status bar height. The other sides take the union of the bars, cutout
                        // and keyboard, so with a 48 px navigation bar and an 800 px keyboard the
                        // bottom padding is 800. Returning CONSUMED keeps these insets from
                        // reaching child views.
                        v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);
                        return WindowInsetsCompat.CONSUMED;
                    }
            );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both run before super.onCreate, so the window draws behind the system bars from the
        // first layout.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        EdgeToEdge.enable(NyBaseActionBarActivity.this);
        super.onCreate(savedInstanceState);
        this.applyWindowInsetsPadding();
        // Light status bar colors get dark icons, dark colors get light icons.
        this.updateStatusBarAppearance(CmsColor.getInstance().getStatusBarColor());

        // One manager per activity instance; onStateUpdate and onDestroy unregister this listener.
        this.appUpdateManager = AppUpdateManagerFactory.create(this);
        this.appUpdateManager.registerListener(NyBaseActionBarActivity.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against onDestroy running when onCreate never created the manager.
        if (this.appUpdateManager != null) {
            this.appUpdateManager.unregisterListener(NyBaseActionBarActivity.this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Focus gain re-registers the receiver, so pausing both hides the notice and stops updates
        // until then.
        this.dismissNetworkSnackBar();
        this.networkHelper.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Elevation.elevate(this, this.getActionBarElevation());
        TorlaNixApp.getPromoPopupComponent().promoPopupPresenter().onResume(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && this.networkCheckEnabled) {
            // Registers on every focus gain while checks are enabled. Each broadcast shows the
            // snack bar when no network is available and hides it otherwise.
            this.networkHelper.register(this, new NetworkHelper.OnReceiveListener() {
                @Override
                public void onReceive(Context context) {
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        showNetworkSnackBar(context);
                    } else {
                        dismissNetworkSnackBar();
                    }
                }
            });
        }
    }

    public final void showNetworkSnackBar(Context context) {
        this.networkSnackBar.show(context);
    }

    public final Configuration withAppLocale(Configuration configuration) {
        configuration.setLocale(LocaleUtils.getAppLocale(this));
        return configuration;
    }

    public final void updateStatusBarAppearance(int color) {
        final boolean isLightStatusBar = this.isLightColor(color);
        View rootView = this.getWindow().getDecorView();
        WindowInsetsControllerCompat windowInsetsController =
                new WindowInsetsControllerCompat(this.getWindow(), rootView);

        windowInsetsController.setAppearanceLightStatusBars(isLightStatusBar);
    }

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        if (null != toolbar) {
            super.setSupportActionBar(toolbar);
            BaseTintUtils.tintToolbar(toolbar);

            // Wrapping and mutating gives this toolbar its own tinted copy, so other users of the
            // same drawable keep their color.
            Drawable overflowIcon = toolbar.getOverflowIcon();
            if (overflowIcon != null) {
                overflowIcon = DrawableCompat.wrap(overflowIcon);
                DrawableCompat.setTint(
                        overflowIcon.mutate(),
                        CmsColor.getInstance().getToolbarIconColor()
                );
                toolbar.setOverflowIcon(overflowIcon);
            }

            // The toolbar grows by the status bar height and is padded at the top by the same
            // amount, so its background fills the area behind the status bar while its content
            // sits below it. With a 24 px status bar and a 56 px toolbar dimension, the height
            // becomes 80 and the top padding 24.
            int statusBarHeight = UiUtilsKt.getStatusBarHeight(this);
            ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
            layoutParams.height = statusBarHeight + toolbar.getResources()
                    .getDimensionPixelSize(R.dimen.toolbar_height);
            toolbar.setLayoutParams(layoutParams);

            // Left, right and bottom padding are reset to 0 here.
            toolbar.setPadding(0, statusBarHeight, 0, 0);
        }
    }
}
