package com.torlanix.streaming

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import co.touchlab.kermit.Logger
import com.torlanix.base.provider.analytics.AnalyticsProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException
import java.io.IOException

/**
 * The stream page's state. [currentUrl] is the page URL, known from the args at once (the web view
 * may load it before [switchTo] runs); [pipVideoSource] is the live session's playback URL
 * from the server, played natively in picture-in-picture.
 */
class TorlaNixStreamingViewModel(private val repo: TorlaNixStreamingRepo) : ViewModel() {

    val currentUrl = MutableStateFlow<String?>(repo.args.url)

    private val _pipVideoSource = MutableStateFlow<String?>(null)
    val pipVideoSource: StateFlow<String?> = _pipVideoSource

    private var detailJob: Job? = null

    /** Switches the page to [args]: its URL now, its live session's playback source once fetched. */
    fun switchTo(args: TorlaNixStreamingWebArgs) {
        currentUrl.value = args.url
        detailJob?.cancel()
        detailJob = viewModelScope.launch {
            _pipVideoSource.value = try {
                val detail = repo.fetchLiveSessionDetail(args.liveSessionId)
                detail.playbackUrl?.let { url ->
                    detail.playbackToken?.let { "$url?token=$it" } ?: url
                }
            } catch (e: HttpException) {
                Logger.withTag("Streaming").w(e) { "live session ${args.liveSessionId} not loaded" }
                null
            } catch (e: IOException) {
                Logger.withTag("Streaming").w(e) { "live session ${args.liveSessionId} not loaded" }
                null
            }
        }
    }

    /** Counts an opening of the page URL. */
    fun clickUrl() {
        AnalyticsProvider.getInstance().trackScreen("LiveStream ${currentUrl.value}")
    }
}

class TorlaNixStreamingViewModelFactory(private val repo: TorlaNixStreamingRepo) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = TorlaNixStreamingViewModel(repo) as T
}
