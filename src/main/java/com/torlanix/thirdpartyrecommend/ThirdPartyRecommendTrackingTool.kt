package com.torlanix.thirdpartyrecommend

import com.torlanix.analytics.AnalyticsManager
import com.torlanix.core.model.productcard.ProductCardEntity

/** Reports a tap on a recommended product to the recommendation service's tracking. */
class ThirdPartyRecommendTrackingTool {
    fun trackClick(product: ProductCardEntity, trackingInfo: String?) {
        AnalyticsManager.getInstance().trackClickEvent("recommend_click", product.salePageId.toString(), product.title, "recommend", trackingInfo.orEmpty(), null)
    }
}
