/*
 * Declares the Room database of promo popup impressions and builds it on demand to hand out its
 * DAO.
 */
package com.torlanix.core.database.room.dao

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [PromoPopupImpression::class], version = 1, exportSchema = false)
abstract class TorlaNixDatabase : RoomDatabase() {
    abstract fun promoPopupDao(): PromoPopupDao
}

/** Opens the app's database; each factory opens its own connection. */
class DaoFactory(private val context: Context) {

    /**
     * Each call builds a new database instance over the same "torlanix.db" file and returns its
     * DAO.
     */
    fun getPromoPopupDao(): PromoPopupDao =
        Room.databaseBuilder(context, TorlaNixDatabase::class.java, "torlanix.db").build().promoPopupDao()
}
