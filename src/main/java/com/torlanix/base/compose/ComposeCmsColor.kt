/*
 * Gives Compose the shop's CMS colours through a composition local, and the progress bar reads its
 * colour from it.
 */
package com.torlanix.base.compose

import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.torlanix.base.utils.ui.CmsColor

/** The shop's CMS theme colours for Compose. */
class ComposeCmsColors(private val cmsColor: CmsColor = CmsColor.getInstance()) {
    fun indicatorColor(): Color = Color(cmsColor.toolbarIconColor)
}

/**
 * When nothing is provided, the default takes its colours from the shared CmsColor instance.
 */
val ComposeCmsColor = staticCompositionLocalOf { ComposeCmsColors() }

@Composable
fun ProgressBarContent() {
    LinearProgressIndicator(color = ComposeCmsColor.current.indicatorColor())
}
