/*
 * Shares the reel at a fixed index. It builds a reels share link from the reel's id, turns it into
 * a dynamic link, and shares that link with the reel's name as title.
 */
package com.torlanix.product.firstscreen.ui.imagepagerv2.reels

import android.content.Context
import androidx.compose.runtime.State
import com.torlanix.base.cpdl.DynamicLinkParameters
import com.torlanix.base.cpdl.DynamicLinkUtils
import com.torlanix.product.firstscreen.ui.imagepagerv2.reels.data.ReelsViewInfo
import com.torlanix.share.NyShare
import com.torlanix.share.ShareLinkType
import com.torlanix.share.ShareLinkV2

class ReelsShareAction(
    private val reelsState: State<List<ReelsViewInfo>>,
    private val index: Int,
    private val context: Context
) {

    suspend operator fun invoke() {
        // The list is read at call time, so an index past its end throws here.
        val shareLink = ShareLinkV2().createLink(
            shareLinkType = ShareLinkType.Reels,
            path = reelsState.value[index].id.toString()
        )
        val dynamicLinkParameters = DynamicLinkParameters(shareLink)
        val dynamicLink = DynamicLinkUtils.createDynamicLink(dynamicLinkParameters)
        // The name is read from a second lookup of the state, taken after the link is built.
        NyShare.Builder().setTitle(reelsState.value[index].name)
            .setLink(dynamicLink)
            .build().share(context)
    }
}
