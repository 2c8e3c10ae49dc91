package com.torlanix.designcloud.ui

import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.designcloud.app.androiduicore.presentation.DCAppViewModel
import com.torlanix.base.deferredEvent.DeferredEventService
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.wallet.WalletLauncher

/** The DesignCloud home page drawn natively: the page at the view model's path, with the toolbox. */
@Composable
fun DesignCloudMainPage(
    walletLauncher: WalletLauncher,
    viewModel: DCAppViewModel,
    floatingToolbox: FloatingToolbox,
    deferredEventService: DeferredEventService,
    onBack: () -> Unit,
    onInitModule: () -> Unit,
) {
    LaunchedEffect(Unit) { onInitModule() }
    val dispatcher = checkNotNull(LocalOnBackPressedDispatcherOwner.current).onBackPressedDispatcher
    val currentOnBack by rememberUpdatedState(onBack)
    DisposableEffect(dispatcher) {
        // Off while onBack runs: a press it hands on to the dispatcher reaches the activity's own
        // back handling, not this page again.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                isEnabled = false
                currentOnBack()
                isEnabled = true
            }
        }
        dispatcher.addCallback(callback)
        onDispose { callback.remove() }
    }
    Box(Modifier.fillMaxSize()) {
        Text("${viewModel.app?.appGlobal?.currentDomain}${viewModel.path}")
        AndroidView({ floatingToolbox })
    }
}
