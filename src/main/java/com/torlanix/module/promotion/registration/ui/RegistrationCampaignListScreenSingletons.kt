/*
 * Holds the composable lambdas that the registration campaign list uses as lazy list items and
 * content slots. Each lambda is a val on one object, so it is created once, and every use passes
 * the same instance. Item lambdas take a LazyItemScope receiver, and the content lambdas take
 * none.
 */
package com.torlanix.module.promotion.registration.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torlanix.base.compose.ComposeCmsColor
import com.torlanix.base.compose.ProgressBarContent

/**
 * Composable lambdas used as content and list items by the registration campaign list screen.
 */
internal object RegistrationCampaignListScreenSingletons {

    val footerItemLambda: @Composable LazyItemScope.() -> Unit = {
        RegistrationCampaignListFooter()
    }

    /**
     * Both loading items use the same full-width box with 16dp padding and centered content; this
     * one shows ProgressBarContent.
     */
    val progressBarItemLambda: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            contentAlignment = Alignment.Center,
        ) {
            ProgressBarContent()
        }
    }

    /**
     * It shows a 24dp circular indicator with a 2dp stroke, colored from the current
     * ComposeCmsColor.
     */
    val circularProgressItemLambda: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = ComposeCmsColor.current.indicatorColor(),
                strokeWidth = 2.dp,
            )
        }
    }

    /**
     * Draws the same card as campaignContentLambda, but in item scope for use inside a lazy list.
     */
    val campaignItemLambda: @Composable LazyItemScope.() -> Unit = {
        RegistrationCampaignCard()
    }

    val campaignContentLambda: @Composable () -> Unit = {
        RegistrationCampaignCard()
    }

    /**
     * Draws nothing, for slots that need a lambda but no content.
     */
    val emptyLambda: @Composable () -> Unit = {}
}
