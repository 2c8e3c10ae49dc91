/*
 * ShareLinkV2 builds a per-shop web link from a link type and path. NyShare, made by its Builder,
 * sends a title and link through the system chooser.
 */
package com.torlanix.share

import android.content.Context
import android.content.Intent

enum class ShareLinkType(val path: String) { Reels("reels"), Category("category"), Tag("tag") }

/** The shop's web link of an app page. */
class ShareLinkV2 {
    /**
     * The shop id from NyConfigV2 goes into the host name, and the type's path precedes the given
     * path.
     */
    fun createLink(shareLinkType: ShareLinkType, path: String): String =
        "https://shop${com.torlanix.core.global.config.NyConfigV2.shopId}.torlanix.com/${shareLinkType.path}/$path"
}

/** Shares a title and link through the system share sheet. */
class NyShare private constructor(private val title: String, private val link: String) {

    fun share(context: Context?) {
        // A null context means nothing is shared.
        context ?: return
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title)
            .putExtra(Intent.EXTRA_TEXT, "$title\n$link")
        context.startActivity(Intent.createChooser(send, title))
    }

    /**
     * Unset fields stay "", so an empty title or link is shared as is.
     */
    class Builder {
        private var title = ""
        private var link = ""

        fun setTitle(title: String) = apply { this.title = title }
        fun setLink(link: String) = apply { this.link = link }
        fun build() = NyShare(title, link)
    }
}
