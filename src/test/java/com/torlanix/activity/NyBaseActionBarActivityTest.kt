/*
 * Robolectric tests drive a NyBaseActionBarActivity through its lifecycle and check the snackbar
 * it shows for two kinds of events: connectivity broadcasts and flexible in-app update states.
 * setNetwork rewrites the active network on the shadow ConnectivityManager and then sends the
 * connectivity broadcast, and the activity reacts to that broadcast. snackbarText drains the main
 * looper first, then reads the visible snackbar text from the window root. The update tests swap
 * the activity's appUpdateManager for a FakeAppUpdateManager and register the activity as its
 * listener before driving the fake's install states.
 */
package com.torlanix.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(AndroidJUnit4::class)
class NyBaseActionBarActivityTest {

    /**
     * setNetwork uses this application context both to reach the system service and to send the
     * broadcast.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Returns null when no snackbar view exists or when it is not shown, so a dismissed snackbar
     * reads the same as no snackbar and tests can assert absence with assertNull.
     */
    private fun snackbarText(activity: NyBaseActionBarActivity): String? {
        // Broadcast delivery and snackbar show or dismiss are posted to the main looper, so
        // without idling the view would not yet reflect the last event.
        ShadowLooper.idleMainLooper()
        val content = activity.findViewById<View>(android.R.id.content)
        // The snackbar is attached to the window's root, outside the content view, so the lookup
        // starts from rootView.
        return content.rootView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
            ?.takeIf { it.isShown }?.text?.toString()
    }

    /**
     * NetworkInfo, its shadow and CONNECTIVITY_ACTION are deprecated platform APIs.
     */
    @Suppress("DEPRECATION")
    private fun setNetwork(connected: Boolean) {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        val state = if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
        // The network is always reported as available; only isConnected and the detailed state
        // follow the flag.
        shadowOf(manager).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, connected),
        )
        // Setting the network info alone changes nothing on screen; the activity only reacts once
        // this broadcast is received.
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @Test
    fun offlineSnackbarFollowsTheNetwork() {
        val controller = Robolectric.buildActivity(NyBaseActionBarActivity::class.java).setup()
        val activity = controller.get()
        controller.windowFocusChanged(true)

        setNetwork(false)
        assertEquals("No network connection", snackbarText(activity))

        setNetwork(true)
        assertNull(snackbarText(activity))

        // no check while the activity is paused, nor when the check is disabled
        controller.pause()
        setNetwork(false)
        assertNull(snackbarText(activity))
        controller.resume()
        // The check is disabled after resuming, so the later focus change and disconnect must
        // still leave no snackbar.
        activity.setNetworkCheckEnabled(false)
        controller.windowFocusChanged(true)
        setNetwork(false)
        assertNull(snackbarText(activity))
    }

    @Test
    fun downloadedUpdateOffersToInstall() {
        val controller = Robolectric.buildActivity(NyBaseActionBarActivity::class.java).setup()
        val activity = controller.get()
        controller.windowFocusChanged(true)
        val fake = FakeAppUpdateManager(activity)
        // Removes the activity from the real manager before replacing it, so that only the fake's
        // state changes reach the activity.
        activity.appUpdateManager.unregisterListener(activity)
        activity.appUpdateManager = fake
        fake.registerListener(activity)

        fake.setUpdateAvailable(2, AppUpdateType.FLEXIBLE)
        // The fake only accepts userAcceptsUpdate after an update flow has been started for the
        // available update.
        fake.startUpdateFlowForResult(fake.appUpdateInfo.result, AppUpdateType.FLEXIBLE, activity, 108)
        fake.userAcceptsUpdate()
        fake.downloadStarts()
        // While the download is still running, no install prompt may appear yet.
        assertNull(snackbarText(activity))
        fake.downloadCompletes()
        assertEquals("An update has been downloaded. Install it now?", snackbarText(activity))

        val snackbarView = activity.findViewById<View>(android.R.id.content).rootView
        // Tapping the snackbar action should complete the update, which makes the fake show its
        // install splash screen.
        snackbarView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        assertTrue(fake.isInstallSplashScreenVisible)
    }

    @Test
    fun finalInstallStateStopsListening() {
        val controller = Robolectric.buildActivity(NyBaseActionBarActivity::class.java).setup()
        val activity = controller.get()
        controller.windowFocusChanged(true)
        val fake = FakeAppUpdateManager(activity)
        activity.appUpdateManager = fake
        fake.registerListener(activity)
        fake.setUpdateAvailable(2, AppUpdateType.FLEXIBLE)
        fake.startUpdateFlowForResult(fake.appUpdateInfo.result, AppUpdateType.FLEXIBLE, activity, 108)
        fake.userAcceptsUpdate()
        fake.downloadStarts()
        // A cancelled download is a final install state, after which the activity is expected to
        // stop listening.
        fake.userCancelsDownload()

        // the listener is gone: a later download no longer prompts
        fake.setUpdateAvailable(3, AppUpdateType.FLEXIBLE)
        fake.startUpdateFlowForResult(fake.appUpdateInfo.result, AppUpdateType.FLEXIBLE, activity, 108)
        fake.userAcceptsUpdate()
        fake.downloadStarts()
        fake.downloadCompletes()
        assertNull(snackbarText(activity))
    }
}
