/*
 * Stores one row per popup shown and counts rows for a date, either over all campaigns or for one.
 */
package com.torlanix.core.database.room.dao

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query

/** One promo popup shown on [date] (yyyy-MM-dd). */
@Entity(tableName = "promo_popup_impression")
data class PromoPopupImpression(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val campaignId: Long,
    val date: String,
)

@Dao
interface PromoPopupDao {

    /**
     * The id is 0 here, so Room generates it; each call adds a row and never replaces one.
     */
    @Insert
    suspend fun insert(impression: PromoPopupImpression)

    /**
     * Dates match as exact strings, so the yyyy-MM-dd form used on insert must be passed; a day
     * without rows gives 0.
     */
    @Query("SELECT COUNT(*) FROM promo_popup_impression WHERE date = :date")
    suspend fun countImpressions(date: String): Int

    @Query("SELECT COUNT(*) FROM promo_popup_impression WHERE campaignId = :campaignId AND date = :date")
    suspend fun countCampaignImpressions(campaignId: Long, date: String): Int
}
