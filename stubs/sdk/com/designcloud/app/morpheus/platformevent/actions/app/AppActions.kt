// Stand-in for the DesignCloud SDK's app platform actions (wallet and member card requests of its pages).
package com.designcloud.app.morpheus.platformevent.actions.app

import com.designcloud.app.morpheus.PlatformAction

class ShowWalletAction(val onAction: (cardId: String?) -> Unit) : PlatformAction

class ShowMemberCardPopupAction(val onAction: (cardId: String?) -> Unit) : PlatformAction
