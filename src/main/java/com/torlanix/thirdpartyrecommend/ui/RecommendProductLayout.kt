package com.torlanix.thirdpartyrecommend.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.router.args.productPage
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.thirdpartyrecommend.RecommendProductType

/** The title, paddings (dp) and copyright line of a recommendation block. */
data class RecommendCustomUISetting(
    val title: String,
    val horizontalPadding: Int,
    val itemSpacing: Int,
    val copyRight: CopyRight,
) {
    data class CopyRight(val text: String)
}

/**
 * Recommended products under a title, two a row in the [RecommendProductType.Grid] layout; a tap is
 * tracked under [tracking] and opens the product page from [owner]. [showMore] adds no more link here.
 */
@Composable
fun RecommendProductLayout(
    showMore: Boolean,
    products: List<ProductCardEntity>,
    setting: RecommendCustomUISetting,
    tracking: String,
    type: RecommendProductType,
    owner: Fragment,
) {
    Column(Modifier.padding(horizontal = setting.horizontalPadding.dp), verticalArrangement = Arrangement.spacedBy(setting.itemSpacing.dp)) {
        Text(setting.title)
        // Grid rows take two products and any other type takes one. With 5 products in Grid,
        // chunked gives rows of 2, 2 and 1, so the last row holds a single cell.
        products.chunked(if (type == RecommendProductType.Grid) 2 else 1).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(setting.itemSpacing.dp)) {
                row.forEach { product ->
                    Text(
                        "${product.title} ${product.price.toInt()}",
                        Modifier.clickable {
                            // The event is sent before navigation starts, with the sale page id as
                            // its label.
                            AnalyticsManager.getInstance().sendGaEvent("recommend", tracking, product.salePageId.toString())
                            // The id is narrowed to Int for the route. owner.activity is null
                            // while the fragment is not attached to an activity.
                            NyRouteDestinations.productPage(product.salePageId.toInt()).navigate(owner.activity)
                        },
                    )
                }
            }
        }
        if (setting.copyRight.text.isNotEmpty()) Text(setting.copyRight.text)
    }
}
