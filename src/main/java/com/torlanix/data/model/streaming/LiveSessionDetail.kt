/*
 * Gson model of a live session's details. Every field is a nullable string defaulting to null, so
 * keys missing from the JSON stay null and times stay unparsed strings.
 */
package com.torlanix.data.model.streaming

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys are capitalized, unlike the Kotlin property names.
 */
data class LiveSessionDetail(
    @SerializedName("LiveSessionId")
    val liveSessionId: String? = null,

    @SerializedName("Title")
    val title: String? = null,

    @SerializedName("Status")
    val status: String? = null,

    @SerializedName("StartTime")
    val startTime: String? = null,

    @SerializedName("EndTime")
    val endTime: String? = null,

    @SerializedName("Platform")
    val platform: String? = null,

    @SerializedName("PlaybackUrl")
    val playbackUrl: String? = null,

    @SerializedName("PlaybackToken")
    val playbackToken: String? = null,

    @SerializedName("PlaybackTokenExpiresAt")
    val playbackTokenExpiresAt: String? = null,

    @SerializedName("ChatRoomArn")
    val chatRoomArn: String? = null
)
