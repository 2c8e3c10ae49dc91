/*
 * Supplies two lookups: the locale string from NyLocaleConfig for this context, and a Flowable of
 * the country profile list.
 */
package com.torlanix.module.login.phoneinput

import android.content.Context
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.locale.NyLocaleConfig
import com.torlanix.data.model.login.GetCountryProfileListResponse
import com.torlanix.retrofit.TorlaNixApiClient
import io.reactivex.Flowable

class PhoneNumberInputRepository(val context: Context) {
    fun getLocale(): String {
        return NyLocaleConfig(context).getLocale()
    }

    fun fetchCountryProfileList(): Flowable<GetCountryProfileListResponse> {
        // NyConfigV2.shopId is read on every call, not fixed when the repository is built.
        return TorlaNixApiClient.getCountryProfileList(NyConfigV2.shopId)
    }
}
