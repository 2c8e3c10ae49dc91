/*
 * Plays one product card video in a frame that holds a poster, a play icon, a loading spinner and
 * a player view. setupData stores the video url and shows the poster. attachPlayer gives the view
 * an ExoPlayer, loads the url and shows the loading state. The player listener switches to the
 * player view once playback starts. detachPlayer releases the player and goes back to the poster.
 * The show methods pass through crossfadeViews, which fades views in and out over 200 ms and
 * cancels any fade still running on a view, so states can change quickly without leaving views
 * half shown.
 */
package com.torlanix.productcard.view.component.image

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.graphics.ColorUtils
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.torlanix.base.views.custom.IconTextView
import com.torlanix.base.views.overlapimage.OverlapImage
import com.torlanix.base.views.overlapimage.OverlapImageView
import com.torlanix.core.ui.UnitConverter
import com.torlanix.module.base.R
import com.torlanix.productcard.data.ProductCardVideo

@SuppressLint("UnsafeOptInUsageError")
@StabilityInferred(parameters = 0)
class ProductCardVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Stays null until setupData runs; attachPlayer does nothing while it is null.
     */
    private var videoUrl: String? = null
    /**
     * The player currently bound to this view, or null after detachPlayer or before any attach.
     */
    private var player: ExoPlayer? = null

    val poster: OverlapImageView
    val playerView: PlayerView
    val playIcon: IconTextView
    val loadingBar: ProgressBar

    /**
     * Only the start of playback is handled; pausing or stopping does not change which views are
     * shown.
     */
    private val playerListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) {
                this@ProductCardVideoView.onPlaybackStarted()
            }
        }
    }

    private fun onPlaybackStarted() {
        showPlayerView()
    }

    /**
     * Runs after a fade-out ends and restores full alpha, so a later plain visibility change shows
     * the view opaque.
     */
    private fun resetView(view: View) {
        view.isGone = true
        view.alpha = 1f
    }

    /**
     * Cancelling an animation on a view also stops its pending end action, so a view that was
     * fading out is not hidden after it has been asked to show.
     */
    private fun crossfadeViews(showing: List<View>, hiding: List<View>) {
        // A view still visible may be fading out: that fade is cancelled and the view kept opaque.
        showing.filter { it.isVisible }.forEach { it.animate().cancel(); it.alpha = 1f }
        // Hidden views start fully transparent, are made visible, then fade in to full alpha.
        showing.filter { !it.isVisible }.forEach { view ->
            view.animate().cancel()
            view.alpha = 0f
            view.isVisible = true
            view.animate().alpha(1f).setDuration(200).start()
        }
        // Views already hidden are left alone; visible ones fade out and are then set to gone by
        // resetView.
        hiding.filter { it.isVisible }.forEach { view ->
            view.animate().cancel()
            view.animate().alpha(0f).setDuration(200).withEndAction {
                resetView(view)
            }.start()
        }
    }

    fun attachPlayer(player: ExoPlayer) {
        val url = videoUrl ?: return
        // Attaching the same player again for the url it holds returns early. This avoids
        // reloading the media.
        if (this.player === player && player.currentMediaItem?.localConfiguration?.uri.toString() == url) return
        // The old player stops reporting to this view before the new one is bound, so it cannot
        // switch this view's state afterwards.
        this.player?.removeListener(playerListener)
        this.player = player
        playerView.setPlayer(player)
        player.addListener(playerListener)
        // The player's queue is replaced with this url alone and prepared. The view stays in the
        // loading state until the listener reports that playback has started.
        player.clearMediaItems()
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        showLoadingState()
    }

    /**
     * Clears the player's media items before letting it go, so the player no longer holds this
     * video.
     */
    fun detachPlayer() {
        player?.removeListener(playerListener)
        player?.clearMediaItems()
        playerView.setPlayer(null)
        player = null
        showPosterState()
    }

    private fun showLoadingState() {
        crossfadeViews(
            showing = listOf(poster, loadingBar),
            hiding = listOf(playIcon, playerView)
        )
    }

    private fun showPlayerView() {
        crossfadeViews(
            showing = listOf(playerView),
            hiding = listOf(poster, playIcon, loadingBar)
        )
    }

    private fun showPosterState() {
        crossfadeViews(
            showing = listOf(poster, playIcon),
            hiding = listOf(playerView, loadingBar)
        )
    }

    /**
     * Children are added in drawing order: the player view at the bottom, the poster above it,
     * then the play icon and the spinner on top.
     */
    init {
        poster = OverlapImageView(context)
        playerView = PlayerView(context).apply {
            useController = false
            setKeepContentOnPlayerReset(true)
            visibility = GONE
        }
        playIcon = IconTextView(context).apply {
            text = context.getString(R.string.ico_play_circle)
            // An alpha of 204 out of 255 makes the white about 80 percent opaque.
            setTextColor(ColorUtils.setAlphaComponent(context.getColor(R.color.cms_color_white), 204))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48f)
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
        }
        loadingBar = ProgressBar(context).apply {
            isIndeterminate = true
            indeterminateTintList = android.content.res.ColorStateList.valueOf(
                ColorUtils.setAlphaComponent(context.getColor(R.color.cms_color_white), 204)
            )
            visibility = GONE
            // Converts 48 dp to pixels for the current screen density so the spinner matches the
            // icon size.
            val size48 = UnitConverter.dpToPx(48f, resources.displayMetrics)
            layoutParams = LayoutParams(
                size48,
                size48,
                Gravity.CENTER
            )
        }
        addView(playerView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(poster, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(playIcon)
        addView(loadingBar)
    }

    fun setupData(productCardVideo: ProductCardVideo) {
        videoUrl = productCardVideo.videoUrl
        // Without a poster image the poster view is emptied.
        productCardVideo.posterImage?.let {
            poster.setup(
                OverlapImage(
                    it.imageUrl,
                    it.maskImageUrls,
                    it.isMediaTypeVideo,
                )
            )
        } ?: poster.removeAllViews()
        // Any earlier playing or loading state is faded back to poster and play icon.
        showPosterState()
    }
}
