/*
 * This is the base type of the detail rows' holders, typed by row data, plus an album page-change
 * callback.
 */
package com.torlanix.module.infomodule.ui.detail

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class InfoModuleDetailViewHolder<T>(view: View) : RecyclerView.ViewHolder(view)

interface AlbumChangeListener {
    fun onAlbumPageChanged(position: Int)
}
