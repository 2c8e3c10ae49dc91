package com.torlanix.productcard.video

import android.content.Context
import android.view.View
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.torlanix.productcard.view.component.image.ProductCardImageView
import com.torlanix.productcard.view.component.image.ProductCardVideoView

/** A card that can play its video inline; [videoPosition] is its place in the list. */
interface VideoProductCard {
    val imageView: ProductCardImageView
    val videoPosition: Int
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

    fun activate(position: Int) {
        val card = cards.firstOrNull { it.videoPosition == position } ?: return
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

    companion object {
        private var instance: ProductCardVideoActivationManager? = null

        fun getInstance(context: Context): ProductCardVideoActivationManager =
            instance ?: ProductCardVideoActivationManager(context.applicationContext).also { instance = it }
    }
}
