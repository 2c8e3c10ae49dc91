/*
 * Pairs the info-module detail view with its presenter. The view displays fetched items together
 * with the member's collected ids, shows error text and starts sharing with a category string
 * resource, while the presenter adds nothing beyond BasePresenter.
 */
package com.torlanix.module.infomodule.ui.detail

import androidx.annotation.StringRes
import com.torlanix.module.infomodule.BasePresenter
import com.torlanix.module.infomodule.BaseView
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoDetailWrapper
import com.torlanix.share.ShareableV2

internal interface InfoModuleDetailContract {

    interface View: BaseView<Presenter> {

        fun shareInfoModule(@StringRes categoryName: Int, infoDataId: Int, shareable: ShareableV2.InfoModuleShareable)

        fun showInfoItems(
            allList: List<InfoDetailWrapper>,
            memberCollectionIds: List<String>
        )

        fun showError(errMsg: String?)
    }

    interface Presenter : BasePresenter<View> {

    }
}
