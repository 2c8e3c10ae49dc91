/*
 * Models a CMS block title with its text style and block spacing, plus a builder whose defaults
 * are no title, off, not hidden, no style and zero-padding spacing. Each builder setter returns
 * the builder for chaining, and build copies the current values into a new CmsTitle, so one
 * builder can produce several titles.
 */
package com.torlanix.data.model.cms.model.data

data class CmsSpaceInfo(
    val spacingSetting: String? = null,
    val backgroundColor: String? = null,
    val backgroundImageUrl: String? = null,
    val paddingTop: Int = 0,
    val paddingBottom: Int = 0,
    val paddingRight: Int = 0,
    val paddingLeft: Int = 0,
)

data class CmsTitleTextStyle(val textColor: String?, val textAlign: String?, val fontSize: Int?)

/** A CMS block title; a title that is off or hidden is not shown. */
data class CmsTitle(
    val title: String?,
    val isTurnOn: Boolean,
    val isHide: Boolean,
    val textStyle: CmsTitleTextStyle?,
    val cmsSpaceInfo: CmsSpaceInfo,
) {
    class Builder {
        private var title: String? = null
        private var isTurnOn = false
        private var isHide = false
        private var textStyle: CmsTitleTextStyle? = null
        private var cmsSpaceInfo = CmsSpaceInfo()

        fun title(title: String?) = apply { this.title = title }
        fun isTurnOn(isTurnOn: Boolean) = apply { this.isTurnOn = isTurnOn }
        fun isHide(isHide: Boolean) = apply { this.isHide = isHide }
        /**
         * Takes only a non-null style, so once set the builder's style cannot go back to null.
         */
        fun textStyle(textStyle: CmsTitleTextStyle) = apply { this.textStyle = textStyle }
        fun cmsSpaceInfo(cmsSpaceInfo: CmsSpaceInfo) = apply { this.cmsSpaceInfo = cmsSpaceInfo }
        fun build() = CmsTitle(title, isTurnOn, isHide, textStyle, cmsSpaceInfo)
    }
}
