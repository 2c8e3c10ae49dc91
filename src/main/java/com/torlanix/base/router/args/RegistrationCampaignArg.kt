package com.torlanix.base.router.args

import java.io.Serializable

/** Route argument of the registration campaign screen: the tab to open ("Available" or "Registered"). */
data class RegistrationCampaignArg(val campaignType: String) : Serializable
