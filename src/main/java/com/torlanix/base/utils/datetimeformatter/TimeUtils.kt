/*
 * Tells whether strictly more than 24 hours have passed since an epoch-millisecond timestamp.
 */
package com.torlanix.base.utils.datetimeformatter

object TimeUtils {
    private const val ONE_DAY = 24 * 60 * 60 * 1000L

    fun isOverOneDay(lastMillis: Long): Boolean = System.currentTimeMillis() - lastMillis > ONE_DAY
}
