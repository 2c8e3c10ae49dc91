package com.torlanix.module.promotion.ui.v2

/** A host activity whose toolbar colour its fragment sets. */
interface IToolbarController {
    fun setToolbarBackgroundColor(color: Int)
}
