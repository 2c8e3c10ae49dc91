package com.torlanix.cms.dcplugin.model

/** Block spacing of a DesignCloud plugin, as its JSON gives it. */
data class CmsSpaceInfo(
    val spacingSetting: String? = null,
    val backgroundColor: String? = null,
    val backgroundImageUrl: String? = null,
    val paddingTop: Int = 0,
    val paddingBottom: Int = 0,
    val paddingRight: Int = 0,
    val paddingLeft: Int = 0,
)

data class CmsTitleInfo(
    val title: String?,
    val isTurnOn: Boolean?,
    val textStyle: CmsTitleTextStyleInfo,
)

data class CmsTitleTextStyleInfo(val textColor: String?, val textAlign: String?, val fontSize: Int?)
