/*
 * View holders for the rows of the info module detail list. Article and video rows show web
 * content, and the album row shows a swipeable image pager. The grid row shows a product card that
 * finds its data by index. Links inside the web rows go to the detail listener instead of loading
 * in the row. Each holder binds through its own method, which takes the matching wrapper type.
 */
package com.torlanix.module.infomodule.ui.detail.viewholder

import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.torlanix.base.utils.ImageLoader
import com.torlanix.module.infomodule.R
import com.torlanix.module.infomodule.ui.detail.AlbumChangeListener
import com.torlanix.module.infomodule.ui.detail.InfoModuleDetailAdapter.OnDetailItemListener
import com.torlanix.module.infomodule.ui.detail.InfoModuleDetailViewHolder
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoAlbumDetailDataWrapper
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoArticleDetailDataWrapper
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoCommonDetailItemListWrapper
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoVideoDetailDataWrapper
import com.torlanix.productcard.view.ProductCardGridView

/**
 * This holder carries no data and binds nothing.
 */
internal class EmptyViewHolder(view: View) : InfoModuleDetailViewHolder<Unit>(view)

/** Links tapped in the web content go to the listener instead of loading in place. */
private fun WebView.forwardLinks(listener: OnDetailItemListener?) {
    /**
     * Both overloads are overridden because the Android version decides which one the WebView
     * calls.
     */
    webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            listener?.onWebResourceRequest(view, request)
            // The request is always consumed, even with no listener, so the link never loads
            // inside the row.
            return true
        }

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
            listener?.shouldOverrideUrlLoading(view, url) ?: false
    }
}

internal class InfoModuleArticleViewHolder(view: View, listener: OnDetailItemListener?) :
    InfoModuleDetailViewHolder<InfoArticleDetailDataWrapper>(view) {
    private val title = view.findViewById<TextView>(R.id.infomodule_title)
    private val content = view.findViewById<WebView>(R.id.infomodule_web).apply { forwardLinks(listener) }

    fun bindArticle(item: InfoArticleDetailDataWrapper, position: Int) {
        title.text = item.title
        // With a null base URL, relative links in the HTML have no site to resolve against.
        content.loadDataWithBaseURL(null, item.html, "text/html", "utf-8", null)
    }
}

internal class InfoModuleVideoViewHolder(view: View, listener: OnDetailItemListener?) :
    InfoModuleDetailViewHolder<InfoVideoDetailDataWrapper>(view) {
    private val title = view.findViewById<TextView>(R.id.infomodule_title)
    private val video = view.findViewById<WebView>(R.id.infomodule_web).apply {
        // JavaScript is enabled only in the video row, which loads a remote page rather than
        // inline HTML.
        settings.javaScriptEnabled = true
        forwardLinks(listener)
    }

    fun bindVideo(item: InfoVideoDetailDataWrapper, position: Int) {
        title.text = item.title
        video.loadUrl(item.videoUrl)
    }
}

internal class InfoModuleAlbumViewHolder(
    view: View,
    private val listener: OnDetailItemListener?,
    albumChangeListener: AlbumChangeListener,
) : InfoModuleDetailViewHolder<InfoAlbumDetailDataWrapper>(view) {
    private val title = view.findViewById<TextView>(R.id.infomodule_title)
    private val counter = view.findViewById<TextView>(R.id.infomodule_album_counter)
    private val pager = view.findViewById<ViewPager2>(R.id.infomodule_album_pager)
    /**
     * This holds the last bound album. The page callback, registered once in init, reads its size
     * for the counter.
     */
    private var item: InfoAlbumDetailDataWrapper? = null

    init {
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The counter is 1-based, so the first of five images passes 1 and 5 to the
                // format. Before any bind the total is 0.
                counter.text = view.context.getString(R.string.infomodule_album_counter, position + 1, item?.imageUrls?.size ?: 0)
                albumChangeListener.onAlbumPageChanged(position)
            }
        })
    }

    fun bindAlbum(item: InfoAlbumDetailDataWrapper, position: Int) {
        this.item = item
        title.text = item.title
        // Each bind installs a new adapter that captures this album, so pages never show images of
        // an album bound earlier.
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = item.imageUrls.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                ImageView(parent.context).apply {
                    // ViewPager2 requires each page to fill the pager, which is why both
                    // dimensions are MATCH_PARENT.
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                },
            ) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, page: Int) {
                val image = holder.itemView as ImageView
                ImageLoader.getInstance(image.context).loadImage(item.imageUrls[page], image)
                // The tap passes the whole URL list and the page index, so the listener can pick
                // the tapped image's URL.
                image.setOnClickListener { listener?.onAlbumClick(item.imageUrls, item, page) }
            }
        }
    }

    fun setAlbumPosition(position: Int) {
        // The pager jumps to the page without animating.
        pager.setCurrentItem(position, false)
    }
}

/** One product card of the detail; its data sits at the wrapper's index in the cards' view model. */
internal class InfoModuleGridViewHolder(
    private val view: ProductCardGridView,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val lifecycleOwner: LifecycleOwner,
) : InfoModuleDetailViewHolder<InfoCommonDetailItemListWrapper>(view) {
    /**
     * The index stays -1 until the first bind, and onAttached skips observing while it is
     * negative.
     */
    private var index = -1

    fun bindItemList(item: InfoCommonDetailItemListWrapper, position: Int) {
        index = item.index
        // Observation starts on every bind, using the product index from the wrapper rather than
        // the adapter position.
        view.startObserve(viewModelStoreOwner, lifecycleOwner, index)
    }

    fun onAttached() {
        // A bound holder observes again when it is re-attached to the list. An unbound holder is
        // skipped.
        if (index >= 0) view.startObserve(viewModelStoreOwner, lifecycleOwner, index)
    }

    fun onDetached() = Unit
}
