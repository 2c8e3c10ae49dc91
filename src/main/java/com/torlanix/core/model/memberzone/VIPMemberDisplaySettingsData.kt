/*
 * Member-zone display switches, all false by default, with an optional nested wallet setting; the
 * suppression permits the capitalized property name.
 */
@file:Suppress("PropertyName")

package com.torlanix.core.model.memberzone

class VIPMemberDisplaySettingsData(
    val IsInfoSecurityEnable: Boolean = false,
    val isEnableMembershipCard: Boolean = false,
    val isEnableStoredValue: Boolean = false,
    val walletSettingData: WalletSettingData? = null,
    val isEnableStampPoint: Boolean = false,
) {
    class WalletSettingData(val isDigitalWalletEnabled: Boolean = false)
}
