/*
 * Shows a promotion's title, period, rules and gifts as one text, from detail data parceled into
 * the launch extras; without that data it finishes at once.
 */
package com.torlanix.module.promotion.ui.v3.detailpage

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.BundleCompat
import com.torlanix.base.utils.navigator.argument.provider.PromotionDetailInfoArgumentProvider
import com.torlanix.data.model.promotion.v3.PromotionEngineDetailData
import com.torlanix.module.promotion.R
import java.text.DateFormat
import java.util.Date

/** The promotion's full terms: title, period, rules and gifts. */
class PromotionDetailInfoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The data sits in a nested bundle under its own key; if either is missing, the activity
        // closes before setting any content.
        val data = PromotionDetailInfoArgumentProvider(intent.extras).promotionData?.let {
            BundleCompat.getParcelable(it, "com.torlanix.promoteinfo.activity.data", PromotionEngineDetailData::class.java)
        } ?: return finish()
        val format = DateFormat.getDateTimeInstance()
        setContentView(TextView(this).apply {
            id = R.id.promotion_detail_info_text
            // Empty sections are dropped and the rest are separated by blank lines. Times are
            // epoch milliseconds shown in the default locale's date-time format.
            text = listOf(
                data.title,
                getString(R.string.promotion_period, format.format(Date(data.startTime)), format.format(Date(data.endTime))),
                data.rules.joinToString("\n"),
                data.gifts.joinToString { "${it.title} x${it.qty}" },
            ).filter { it.isNotEmpty() }.joinToString("\n\n")
        })
    }
}
