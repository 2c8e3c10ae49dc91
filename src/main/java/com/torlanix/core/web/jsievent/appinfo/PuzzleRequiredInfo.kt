package com.torlanix.core.web.jsievent.appinfo

/** What the puzzle captcha page asks the app for before it starts. */
data class PuzzleRequiredInfo(
    val shopId: Int,
    val locale: String,
)
