/*
 * Fetches the shop's home JSON once the view exists and renders it as plain text rows. The shop
 * name comes first, then for each section its title and one row per item. The subscription is kept
 * so onDestroyView can dispose it. A failed request leaves the list empty.
 */
package com.torlanix.shopapp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import com.torlanix.base.api.createApiService
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.mainactivity.onMain
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Returns the raw home JSON for a shop; the fragment reads shopName, sections, and each section's
 * title and items.
 */
interface ShopHomeService {
    @GET("api/main/{shopId}/home")
    fun getHome(@Path("shopId") shopId: Int): Flowable<JsonObject>
}

/** The classic home: the shop's name and its home sections, each with its items. */
class ShopMainFragmentV2 : Fragment() {
    private var request: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view as LinearLayout
        // The callback adds views, so the stream is observed through onMain() before subscribing.
        request = createApiService(ShopHomeService::class.java).getHome(NyConfigV2.shopId).onMain()
            .subscribe({ home ->
                list.addView(TextView(requireContext()).apply { text = home.get("shopName").asString; textSize = 20f })
                // Sections and items keep their JSON order; a section with no items shows only its
                // title.
                home.getAsJsonArray("sections").forEach { section ->
                    val s = section.asJsonObject
                    list.addView(TextView(requireContext()).apply { text = s.get("title").asString; textSize = 16f })
                    s.getAsJsonArray("items").forEach { item ->
                        list.addView(TextView(requireContext()).apply { text = item.asString })
                    }
                }
            }, {})
    }

    override fun onDestroyView() {
        // Disposing here stops a late response from adding rows to a view that is gone.
        request?.dispose()
        super.onDestroyView()
    }
}
