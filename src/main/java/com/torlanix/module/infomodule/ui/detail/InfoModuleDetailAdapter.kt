/*
 * Shows an info-module detail list by picking a holder from each item's viewType and binding an
 * item only when its wrapper class and holder class agree. Holder clicks go to an optional
 * OnDetailItemListener. Callers configure it through the setters, and setItems only swaps the list
 * reference, so callers must trigger a refresh themselves. Album holders report page changes back
 * through AlbumChangeListener, and the stored page is reapplied on rebind. Window attach registers
 * video cards with the activation manager, and attach and detach are forwarded to grid holders.
 */
package com.torlanix.module.infomodule.ui.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.module.infomodule.R
import com.torlanix.module.infomodule.ui.detail.viewholder.EmptyViewHolder
import com.torlanix.module.infomodule.ui.detail.viewholder.InfoModuleAlbumViewHolder
import com.torlanix.module.infomodule.ui.detail.viewholder.InfoModuleArticleViewHolder
import com.torlanix.module.infomodule.ui.detail.viewholder.InfoModuleGridViewHolder
import com.torlanix.module.infomodule.ui.detail.viewholder.InfoModuleVideoViewHolder
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoAlbumDetailDataWrapper
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoArticleDetailDataWrapper
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoCommonDetailItemListWrapper
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoDetailWrapper
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoVideoDetailDataWrapper
import com.torlanix.productcard.OnProductCardClickListener
import com.torlanix.productcard.data.ProductCardSalePageInfo
import com.torlanix.productcard.video.ProductCardVideoActivationManager
import com.torlanix.productcard.video.VideoProductCard
import com.torlanix.productcard.view.ProductCardGridView

@StabilityInferred(parameters = 0)
internal class InfoModuleDetailAdapter constructor(
    private val viewModelOwner: ViewModelStoreOwner,
    private val lifecycleOwner: LifecycleOwner,
    private val videoActivationManager: ProductCardVideoActivationManager?
) : RecyclerView.Adapter<InfoModuleDetailViewHolder<*>>(), AlbumChangeListener {

    fun setFromSource(fromSource: String?) {
        this.fromSource = fromSource
    }

    /**
     * Keeps the caller's list instance rather than copying it, so later changes to that list show
     * up in getItemCount and binding.
     */
    fun setItems(items: ArrayList<InfoDetailWrapper>) {
        this.items = items
    }

    /**
     * Holders receive the listener when they are created, so setting it afterwards does not reach
     * existing holders. The grid click callback reads this field at click time instead.
     */
    fun setItemListener(itemListener: OnDetailItemListener?) {
        this.itemListener = itemListener
    }

    fun setViewType(viewType: String?) {
        this.viewType = viewType
    }

    /**
     * Callbacks invoked by the holders and the grid card listener. Sale page ids arrive as Int
     * after conversion from the card info.
     */
    interface OnDetailItemListener {
        fun onWebResourceRequest(view: WebView?, request: WebResourceRequest?)
        fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean
        fun onAlbumClick(list: ArrayList<String>?, item: InfoAlbumDetailDataWrapper?, position: Int)
        fun onSalePageClick(salePageId: Int)
        fun onSalePageActionClick(salePageId: Int)
    }

    private var items = arrayListOf<InfoDetailWrapper>()
    private var itemListener: OnDetailItemListener? = null
    private var fromSource: String? = null
    private var viewType: String? = null
    /**
     * Last page reported by an album holder. It starts at 0 and is reapplied in onBindViewHolder,
     * so a rebound album shows that page.
     */
    private var albumPosition = 0

    override fun onAlbumPageChanged(
        position: Int,
    ) {
        albumPosition = position
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside 0 until itemCount.
     */
    fun getViewTypeAt(position: Int): Int {
        return items[position].viewType
    }

    /**
     * @return -1 if not found.
     */
    fun indexOfViewType(viewType: Int): Int {
        // Linear scan that returns the first match. With items of view types [2, 3, 3],
        // indexOfViewType(3) returns 1.
        repeat(itemCount) {
            if (getViewTypeAt(it) == viewType) {
                return@indexOfViewType it
            }
        }
        return -1
    }

    override fun onBindViewHolder(holder: InfoModuleDetailViewHolder<*>, position: Int) {
        val item = items[position]

        // Binding dispatches on the wrapper class, not on viewType. A holder of a different class,
        // such as EmptyViewHolder for an unknown type, is left unbound without error.
        if (item is InfoAlbumDetailDataWrapper) {
            if (holder is InfoModuleAlbumViewHolder) {
                holder.bindAlbum(item, position)
            }
            // Applies the page last reported through onAlbumPageChanged after the album content is
            // bound.
            if (holder is InfoModuleAlbumViewHolder) {
                holder.setAlbumPosition(albumPosition)
            }
        } else if (item is InfoArticleDetailDataWrapper) {
            if (holder is InfoModuleArticleViewHolder) {
                holder.bindArticle(item, position)
            }
        } else if (item is InfoCommonDetailItemListWrapper) {
            if (holder is InfoModuleGridViewHolder) {
                holder.bindItemList(item, position)
            }
        } else if (item is InfoVideoDetailDataWrapper) {
            if (holder is InfoModuleVideoViewHolder) {
                holder.bindVideo(item, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InfoModuleDetailViewHolder<*> {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        // Maps 2 to article, 3 to album, 4 to video and 5 to the product grid. Any other value
        // gets an empty holder.
        return when (viewType) {
            2 -> InfoModuleArticleViewHolder(
                inflater.inflate(
                    R.layout.infomodule_viewholder_article,
                    parent,
                    false
                ),
                itemListener
            )
            // The adapter passes itself as the AlbumChangeListener, which is how albumPosition is
            // updated.
            3 -> InfoModuleAlbumViewHolder(
                inflater.inflate(
                    R.layout.infomodule_viewholder_album,
                    parent,
                    false
                ),
                itemListener,
                this
            )
            4 -> InfoModuleVideoViewHolder(
                inflater.inflate(
                    R.layout.infomodule_viewholder_video,
                    parent,
                    false
                ),
                itemListener
            )
            // The grid view is built in code rather than inflated, and its sale page groups are
            // hidden.
            5 -> InfoModuleGridViewHolder(
                ProductCardGridView(parent.context).apply {
                    setShouldShowSalePageGroup(false)
                    setItemViewClickListener(
                        object : OnProductCardClickListener {

                            override fun onCardClick(info: ProductCardSalePageInfo) {
                                // Reads itemListener at click time, so a listener set after the
                                // holder was created still receives grid clicks.
                                itemListener?.onSalePageClick(info.salePageId.toInt())
                            }

                            override fun onCardActionClick(info: ProductCardSalePageInfo) {
                                itemListener?.onSalePageActionClick(info.salePageId.toInt())
                            }
                        }
                    )
                },
                viewModelOwner,
                lifecycleOwner,
            )
            else -> EmptyViewHolder(inflater.inflate(R.layout.infomodule_viewholder_empty, parent, false))
        }
    }

    /**
     * Only holders whose root view is a VideoProductCard are registered. Registration happens
     * before the base call, and the grid holder is notified after it.
     */
    override fun onViewAttachedToWindow(holder: InfoModuleDetailViewHolder<*>) {
        val rootView = holder.itemView
        if (rootView is VideoProductCard) {
            videoActivationManager?.registerVideoCard(rootView)
        }
        super.onViewAttachedToWindow(holder)
        if (holder is InfoModuleGridViewHolder) {
            holder.onAttached()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Comes from the wrapper, and onCreateViewHolder relies on it matching the numbers it switches
     * on.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    /**
     * Grid holders are notified after the base detach runs, the reverse of the attach order.
     */
    override fun onViewDetachedFromWindow(holder: InfoModuleDetailViewHolder<*>) {
        super.onViewDetachedFromWindow(holder)
        if (holder is InfoModuleGridViewHolder) {
            holder.onDetached()
        }
    }

    companion object
}
