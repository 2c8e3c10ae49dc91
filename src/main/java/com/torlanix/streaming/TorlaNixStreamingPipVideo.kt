package com.torlanix.streaming

import android.net.Uri
import android.widget.VideoView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.flow.StateFlow

/** What the picture-in-picture video plays ([source], none when null) and whether it plays now. */
class PipVideoState(val source: String?, val isPlaying: Boolean)

@Composable
fun rememberPipVideoState(source: StateFlow<String?>, inPip: MutableState<Boolean>): PipVideoState {
    val url by source.collectAsState()
    return PipVideoState(url, inPip.value && url != null)
}

/** The live session's video, played natively while the page is in picture-in-picture. */
@Composable
fun TorlaNixStreamingPipVideo(modifier: Modifier, state: PipVideoState) {
    AndroidView(
        factory = { VideoView(it) },
        modifier = modifier,
        update = { video ->
            if (state.isPlaying) {
                video.setVideoURI(Uri.parse(state.source))
                video.start()
            } else {
                video.stopPlayback()
            }
        },
        onRelease = { it.stopPlayback() },
    )
}
