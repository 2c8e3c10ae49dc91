package com.torlanix.sidebar.newsidebar

/** The side bar's expanded sections, cleared when the main screen goes. */
class ResettableSidebarStatus private constructor() {
    val expandedSections = mutableSetOf<String>()

    fun reset() = expandedSections.clear()

    companion object {
        private val instance = ResettableSidebarStatus()

        @JvmStatic
        fun getInstance() = instance
    }
}
