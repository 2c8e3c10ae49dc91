package com.torlanix.productcard.video

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.torlanix.productcard.view.component.image.ProductCardImageView
import com.torlanix.productcard.view.component.image.ProductCardVideoView

/** A card view that can play its video inline. */
interface VideoProductCard {
    val imageView: ProductCardImageView
}

/**
 * Plays one card's video at a time with one shared, muted, looping player: [activate] attaches it
 * to the visible video page of the registered card at a list position.
 */
class ProductCardVideoActivationManager private constructor(private val context: Context) {

    private val cards = mutableListOf<VideoProductCard>()
    private var player: ExoPlayer? = null
    private var activeView: ProductCardVideoView? = null

    fun registerVideoCard(card: VideoProductCard) {
        if (card !in cards) cards += card
    }

    /** Cards of screens further down the stack stay registered: the newest card at [position] wins. */
    fun activate(position: Int) {
        val card = cards.lastOrNull { listPosition(it) == position } ?: return
        val videoView = card.imageView.getCurrentViewItem() as? ProductCardVideoView ?: return
        if (videoView === activeView) return
        deactivate()
        val player = player ?: ExoPlayer.Builder(context).build().also {
            it.volume = 0f
            it.repeatMode = Player.REPEAT_MODE_ONE
            player = it
        }
        videoView.attachPlayer(player)
        player.playWhenReady = true
        activeView = videoView
    }

    fun deactivate() {
        activeView?.detachPlayer()
        activeView = null
    }

    fun pause() {
        player?.pause()
    }

    /** Forgets the given card views and frees the player. */
    fun release(views: List<View>) {
        cards.removeAll { card -> views.any { it === card } }
        deactivate()
        player?.release()
        player = null
    }

    /** The card's adapter position in a RecyclerView, else its index in its parent. */
    private fun listPosition(card: VideoProductCard): Int {
        val view = card as? View ?: return -1
        return when (val parent = view.parent) {
            is RecyclerView -> parent.getChildAdapterPosition(view)
            is ViewGroup -> parent.indexOfChild(view)
            else -> -1
        }
    }

    companion object {
        private var instance: ProductCardVideoActivationManager? = null

        fun getInstance(context: Context): ProductCardVideoActivationManager =
            instance ?: ProductCardVideoActivationManager(context.applicationContext).also { instance = it }
    }
}
