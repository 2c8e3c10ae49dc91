package com.torlanix.theme

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView

/** Sets the activity's Compose content inside the app's theme. */
fun ComponentActivity.setThemeContent(content: @Composable () -> Unit) {
    setContent { MaterialTheme { content() } }
}

/** Sets the view's Compose content inside the app's theme. */
fun ComposeView.setThemeContent(content: @Composable () -> Unit) {
    setContent { MaterialTheme { content() } }
}
