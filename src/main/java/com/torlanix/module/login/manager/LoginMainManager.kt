package com.torlanix.module.login.manager

import com.torlanix.data.model.login.CountryProfile

/** What the login pages share for the app's lifetime: the shop's country profiles. */
class LoginMainManager private constructor() {
    var countryProfiles: List<CountryProfile> = emptyList()

    fun countryIdOf(countryCode: String): Int = countryProfiles.firstOrNull { it.code == countryCode }?.id ?: 0

    companion object {
        private val instance = LoginMainManager()

        @JvmStatic
        fun getInstance(): LoginMainManager = instance
    }
}
