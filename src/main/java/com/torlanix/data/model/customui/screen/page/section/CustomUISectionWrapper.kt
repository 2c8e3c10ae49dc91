package com.torlanix.data.model.customui.screen.page.section

/** One section of a custom-UI page. */
interface CustomUISectionWrapper

data class CustomUIShopLogoData(val customShopLogoUrl: String) : CustomUISectionWrapper
