package com.torlanix.data.model.layout

/** A CMS header block of a list: its title and the sale page a tap opens. */
data class LayoutTemplateData(val title: String, val salePageId: Int?)
