package com.torlanix.customui.item

import com.torlanix.data.model.customui.screen.page.section.CustomUISectionWrapper

/** A view of one custom-UI page section. */
interface CustomUISectionItem {
    fun setup(sectionWrapper: CustomUISectionWrapper)
}
