/*
 * Shop status and static-setting answers, with the server's capitalised field names kept.
 */
@file:Suppress("PropertyName")

package com.torlanix.data.model.shopapp

class ShopStatus(val IsEnable: Boolean = true)

class ShopStaticSettingByGroupNameKeyResponse(val data: Setting? = null) {
    class Setting(val value: String? = null)
}
