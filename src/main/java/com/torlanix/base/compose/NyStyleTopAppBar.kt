/*
 * Draws the app's Material top bar with a title and a text-glyph back button.
 */
package com.torlanix.base.compose

import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.torlanix.module.base.R

/** The app's top bar: [title] with a back button. */
@Composable
fun NyStyleTopAppBar(title: String, onBackClick: () -> Unit) {
    // This is resolved here because stringResource is composable and cannot run inside the
    // semantics block.
    val backDescription = stringResource(R.string.top_app_bar_back)
    TopAppBar(
        title = { Text(title) },
        navigationIcon = {
            IconButton(
                onClick = onBackClick,
                modifier = Modifier.semantics { contentDescription = backDescription },
            ) {
                // The glyph is plain text, so the screen-reader label comes from the semantics
                // modifier above.
                Text(stringResource(R.string.top_app_bar_back_glyph))
            }
        },
    )
}
