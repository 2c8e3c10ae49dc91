package com.torlanix.ads.google.image

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlanix.R
import com.torlanix.ads.google.data.GoogleAdLoadingStatus

/**
 * An Ad Manager native custom-format image ad. This build has no ad network: an ad unit loads when
 * it names one ("/<network>/<unit>"), anything else fails.
 */
class NyGoogleAdNativeFormatImageView(context: Context) : AppCompatImageView(context) {
    private val status = MutableLiveData(GoogleAdLoadingStatus.LOADING)

    fun bind(adItem: String, contentType: String, screenName: String) {
        contentDescription = "$screenName $contentType $adItem"
        if (Regex("^/\\d+/\\w+").containsMatchIn(adItem)) {
            setImageResource(R.drawable.default_member_card)
            status.value = GoogleAdLoadingStatus.LOADED
        } else {
            status.value = GoogleAdLoadingStatus.FAIL
        }
    }

    fun getAdLoadingStatus(): LiveData<GoogleAdLoadingStatus> = status
}
