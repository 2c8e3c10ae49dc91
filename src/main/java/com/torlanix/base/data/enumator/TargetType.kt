package com.torlanix.base.data.enumator

/** The kinds of info-module content a link or route can open. */
enum class TargetType { Area, Article, Video, Album }
