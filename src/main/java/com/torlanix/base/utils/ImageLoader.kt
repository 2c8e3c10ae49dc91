package com.torlanix.base.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.torlanix.core.global.config.NyConfigV2
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request

/** Loads images into views; a source that isn't a URL is an image id on the shop's image host. */
class ImageLoader private constructor() {
    private val client = OkHttpClient()

    fun loadImage(source: String, imageView: ImageView) {
        if (source.isEmpty()) return
        val url = if (source.startsWith("http")) source else NyConfigV2.apiBaseUrl + "images/" + source
        Single.fromCallable {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val bytes = response.body?.bytes()
                if (!response.isSuccessful || bytes == null) error("no image at $url")
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: error("not an image: $url")
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ imageView.setImageBitmap(it) }, { })
    }

    companion object {
        private val instance = ImageLoader()

        @JvmStatic
        fun getInstance(context: Context): ImageLoader = instance
    }
}
