// Stand-in for the DesignCloud SDK (com.designcloud.app.morpheus): the app runtime with its global
// state and platform event center, only the members the app calls.
package com.designcloud.app.morpheus

/** A platform action the DesignCloud pages can raise (wallet, member card...). */
interface PlatformAction

class PlatformEventCenter {
    val actions = mutableListOf<PlatformAction>()

    fun registerAction(action: PlatformAction) {
        actions += action
    }

    fun unregisterAction(action: PlatformAction) {
        actions -= action
    }
}

class AppGlobal(var currentDomain: String) {
    var scaffoldBody: String? = null

    fun cleanScaffoldBody() {
        scaffoldBody = null
    }
}

class DesignCloudApp(domain: String) {
    val appGlobal = AppGlobal(domain)
    val platformEventCenter = PlatformEventCenter()
}
