/*
 * Holds one shared login module and one start-up module; logging out only clears the stored member
 * code.
 */
package com.torlanix.base.modulecontract

import com.torlanix.core.global.config.member.MemberStorage

class LoginManager {
    /**
     * ShoppingCartCountHelper treats an empty code as no member.
     */
    fun logout() = MemberStorage.setMemberCode("")
}

class LoginModule {
    private val loginManager = LoginManager()

    fun getLoginManager() = loginManager
}

/** The app's start-up module: initialised once the home is up, told when promotions were checked. */
class AppInitModule {
    /**
     * Both flags only go from false to true, and nothing here resets them.
     */
    var isInitialized = false
        private set
    var isPromotionChecked = false
        private set

    fun initialize() {
        isInitialized = true
    }

    fun onPromotionChecked() {
        isPromotionChecked = true
    }
}

object ModuleProvider {
    private val loginModule = LoginModule()
    private val appInitModule = AppInitModule()

    fun getLoginModule() = loginModule

    fun getAppInitModule() = appInitModule
}
