/*
 * Process-wide singleton with one method per tracked event. Each method formats its arguments into
 * a single info line under the Analytics log tag. Only two pieces of state are kept: the user ID
 * set through setUserId and a count of app-open events. Nullable values are written into the line
 * as the text null.
 */
package com.torlanix.analytics

import android.content.Context
import co.touchlab.kermit.Logger
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductWrapper

/** Sends the app's analytics events; here they are written to the log. */
class AnalyticsManager private constructor() {
    /**
     * Kermit logger; each message lambda below is evaluated only when the info level is enabled
     * for this tag.
     */
    private val log = Logger.withTag("Analytics")

    /**
     * Readable anywhere, writable only through setUserId; null until that is first called.
     */
    var userId: String? = null
        private set
    /**
     * Starts at zero for each process and is kept only in memory.
     */
    var appOpenCount = 0
        private set

    fun sendAppOpenEvent() {
        // Incremented before logging, so the count already includes the event being logged.
        appOpenCount++
        log.i { "app_open" }
    }

    fun setUserId(id: String) {
        userId = id
    }

    /**
     * elapsedTime may be null; the template then prints elapsed=null.
     */
    fun trackLoginStatus(method: String, status: String, elapsedTime: Long?, id: String) {
        log.i { "login method=$method status=$status elapsed=$elapsedTime id=$id" }
    }

    fun trackOtpLoginStatus(method: String, status: String, elapsedTime: Long?) {
        log.i { "otp_login method=$method status=$status elapsed=$elapsedTime" }
    }

    /**
     * Written as a plus sign, the country code, a space and the number; for example 886 and
     * 912345678 give user_phone +886 912345678.
     */
    fun setUserPhone(countryCode: String, cellPhone: String) {
        log.i { "user_phone +$countryCode $cellPhone" }
    }

    /**
     * Each of the three nullable fields appears as null when absent.
     */
    fun updateUserInfo(context: Context, memberCode: String?, cellPhone: String?, countryCode: String?) {
        log.i { "user_info member=$memberCode phone=$cellPhone country=$countryCode" }
    }

    fun trackSelectContent(
        contentType: String,
        itemId: String?,
        itemName: String?,
        screenName: String,
        viewType: String?,
        label: String?,
    ) {
        log.i { "select_content $contentType $itemId $itemName $screenName $viewType $label" }
    }

    /**
     * The campaign id is logged by all three promo-popup methods, which links the view, click and
     * close lines of one campaign.
     */
    fun trackPromoPopupView(campaignId: Long, campaignName: String, creativeSlot: String) {
        log.i { "view_promotion id=$campaignId name=$campaignName slot=$creativeSlot" }
    }

    fun trackPromoPopupClick(campaignId: Long, campaignName: String, creativeSlot: String, contentLink: String?) {
        // contentLink may be null and then logs as link=null.
        log.i { "select_promotion id=$campaignId name=$campaignName slot=$creativeSlot link=$contentLink" }
    }

    fun trackPromoPopupClose(campaignId: Long) {
        log.i { "close_promotion id=$campaignId" }
    }

    fun sendGaEvent(category: String, action: String, label: String) {
        log.i { "ga_event $category $action $label" }
    }

    fun trackClickEvent(
        eventName: String,
        itemId: String?,
        itemName: String?,
        screenName: String,
        contentId: String,
        label: String?,
    ) {
        log.i { "click $eventName $itemId $itemName $screenName $contentId $label" }
    }

    fun trackViewItem(screenName: String, itemName: String, itemId: String) {
        log.i { "view_item $screenName $itemName $itemId" }
    }

    fun sendViewPromotionDetail(screenName: String, title: String, promotionId: String) {
        log.i { "view_promotion $screenName $title $promotionId" }
    }

    fun trackSearch(context: android.content.Context?, searchType: String, searchId: String) {
        log.i { "search $searchType $searchId" }
    }

    fun sendScreenName(screenName: String) {
        log.i { "screen: $screenName" }
    }

    fun trackProductCardClick(
        contentType: String,
        salePageId: String,
        title: String?,
        screenName: String,
        categoryId: String,
        categoryName: String?,
        viewType: String?,
        label: String?,
        position: Int?,
        extra: String?,
    ) {
        log.i { "product_card_click $contentType $salePageId $title $screenName $categoryId $categoryName" }
    }

    fun trackRecommendProducts(wrapper: RecommendProductWrapper) {
        // Logs only the sale page IDs of the wrapper's products as a list, for example [101, 205];
        // an empty product list logs [].
        log.i { "view_item_list recommend ${wrapper.products.map { it.salePageId }}" }
    }

    fun trackCategoryClick(contentType: String, categoryId: String, categoryName: String, screenName: String, viewType: String?, label: String?) {
        log.i { "category_click $contentType $categoryId $categoryName $screenName" }
    }

    /**
     * Shares the screen_view prefix with trackScreen, so the two lines differ only in their
     * fields.
     */
    fun trackCategoryScreenView(screenName: String, categoryName: String?, categoryId: String) {
        log.i { "screen_view $screenName $categoryName $categoryId" }
    }

    fun trackOrderBy(orderType: String, screenName: String) {
        log.i { "sort $orderType $screenName" }
    }

    fun trackFilter(
        payment: String,
        shipping: String,
        minValue: Double?,
        maxValue: Double?,
        itemCategory: String,
        currency: String,
        label: String?,
    ) {
        // The price bounds are nullable and log as null when absent.
        log.i { "filter pay=$payment ship=$shipping min=$minValue max=$maxValue category=$itemCategory $currency" }
    }

    fun trackProductClick(contentType: String?, salePageId: String, title: String?, screenName: String?, viewType: String?, label: String?) {
        log.i { "product_click $contentType $salePageId $title $screenName" }
    }

    fun trackSortClick(orderType: String, screenName: String?) {
        log.i { "sort_click $orderType $screenName" }
    }

    fun trackScreen(screenName: String?, contentName: String, contentId: String?) {
        log.i { "screen_view $screenName $contentName $contentId" }
    }

    companion object {
        /**
         * Created eagerly when the companion is initialized; getInstance always returns this one
         * object.
         */
        private val instance = AnalyticsManager()

        @JvmStatic
        fun getInstance(): AnalyticsManager = instance
    }
}
