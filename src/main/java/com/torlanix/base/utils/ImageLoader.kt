package com.torlanix.base.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.torlanix.core.global.config.NyConfigV2
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.WeakHashMap
import java.util.concurrent.Executors

/**
 * Loads images into image views, off the main thread; the last request of a view wins. A source
 * that isn't a URL is an image id on the shop's image host.
 */
class ImageLoader private constructor() {

    private val client = OkHttpClient()
    private val executor = Executors.newFixedThreadPool(2)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val requests = WeakHashMap<ImageView, String>()

    fun loadImage(source: String, imageView: ImageView) {
        if (source.isEmpty()) return
        val url = if (source.startsWith("http")) source else NyConfigV2.apiBaseUrl + "images/" + source
        requests[imageView] = url
        executor.execute {
            val bitmap = runCatching {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    response.body?.byteStream()?.let { BitmapFactory.decodeStream(it) }
                }
            }.getOrNull()
            mainHandler.post {
                if (bitmap != null && requests[imageView] == url) imageView.setImageBitmap(bitmap)
            }
        }
    }

    /** The URL last asked for [imageView]. */
    fun requestedUrl(imageView: ImageView): String? = requests[imageView]

    companion object {
        private val instance by lazy { ImageLoader() }

        @JvmStatic
        fun getInstance(context: Context): ImageLoader = instance
    }
}
