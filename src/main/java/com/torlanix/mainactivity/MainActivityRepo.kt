/*
 * Declares the shop backend's main-screen endpoints as a Retrofit interface and wraps them in a
 * repo. The repo's methods fill in the shop id, the member code or a JSON body, and switch threads
 * with onMain. Each public repo call returns a Flowable that sends its request only when
 * subscribed. The repo also holds a counter that caps Google Ad Manager popups.
 */
package com.torlanix.mainactivity

import android.content.Context
import com.google.gson.JsonObject
import com.torlanix.ads.CmsThemeAdInfo
import com.torlanix.base.api.createApiService
import com.torlanix.base.config.data.EmployeeReferralCodeInfo
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.memberzone.VIPMemberDisplaySettingsData
import com.torlanix.data.bffmodel.mainactivity.AnnouncementWrapper
import com.torlanix.data.bffmodel.mainactivity.AppInfo
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.membertierevent.MemberTierEvent
import com.torlanix.data.model.shopapp.ShopStaticSettingByGroupNameKeyResponse
import com.torlanix.data.model.shopapp.ShopStatus
import com.torlanix.referee.RefereeInsertWrapper
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface MainActivityService {
    @GET("api/main/{shopId}/announcements")
    fun getAnnouncements(
        @Path("shopId") shopId: Int,
        @Query("version") version: String,
        @Query("memberCode") memberCode: String,
    ): Flowable<AnnouncementWrapper>

    @GET("api/main/{shopId}/static-setting")
    fun getShopStaticSetting(
        @Path("shopId") shopId: Int,
        @Query("group") group: String,
        @Query("key") key: String,
    ): Flowable<ShopStaticSettingByGroupNameKeyResponse>

    /**
     * The body is a JSON object built by the repo, with a single memberType property.
     */
    @POST("api/main/{shopId}/line-member-type")
    fun sendLineFrMemberType(@Path("shopId") shopId: Int, @Body body: JsonObject): Flowable<ReturnCode>

    @GET("api/main/{shopId}/theme-ads")
    fun getCmsThemeAdInfo(@Path("shopId") shopId: Int): Flowable<CmsThemeAdInfo>

    @POST("api/main/{shopId}/referee")
    fun bindReferee(@Path("shopId") shopId: Int, @Body body: JsonObject): Flowable<RefereeInsertWrapper>

    @GET("api/main/{shopId}/vip-settings")
    fun getVipMemberDisplaySettings(@Path("shopId") shopId: Int): Flowable<VIPMemberDisplaySettingsData>

    @GET("api/main/{shopId}/status")
    fun getShopStatus(@Path("shopId") shopId: Int, @Query("platform") platform: String): Flowable<ShopStatus>

    @GET("api/main/{shopId}/app-info")
    fun getAppInfo(@Path("shopId") shopId: Int): Flowable<AppInfo>

    /**
     * The answer is a JSON list, read into MemberTierEvent objects.
     */
    @GET("api/main/{shopId}/member-tier-events")
    fun getMemberTierEvents(@Path("shopId") shopId: Int, @Query("memberCode") memberCode: String): Flowable<List<MemberTierEvent>>

    @GET("api/main/{shopId}/cart-count")
    fun getCartCount(@Path("shopId") shopId: Int, @Query("memberCode") memberCode: String): Flowable<JsonObject>

    /**
     * These two profile calls are keyed by device id rather than shop id.
     */
    @GET("api/main/notify-profile/{deviceId}")
    fun getNotifyProfile(@Path("deviceId") deviceId: String): Flowable<com.torlanix.base.api.NotifyProfileReturnCode>

    @POST("api/main/notify-profile/{deviceId}")
    fun updateNotifyProfile(
        @Path("deviceId") deviceId: String,
        @Body body: com.torlanix.base.api.NotifyProfileReturnCode,
    ): Flowable<ReturnCode>
}

/** Runs the call off the main thread and answers on it. */
fun <T : Any> Flowable<T>.onMain(): Flowable<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** The main screen's calls to the shop's backend. */
class MainActivityRepo(private val context: Context) {
    // A getter, so each use of service calls createApiService again; the repo keeps no instance of
    // its own.
    private val service get() = createApiService(MainActivityService::class.java)

    /** Caps how often the Google Ad Manager popup shows per app run. */
    class GoogleAdTimeChecker {
        // Starts at 0, so shouldShowAd stays false until setMaxDisplayCount raises it.
        private var maxDisplayCount = 0
        private var displayed = 0

        fun setMaxDisplayCount(count: Int) {
            maxDisplayCount = count
        }

        // For example, with a maximum of 2 it is true before the first and second displays, and
        // false once recordDisplay has run twice.
        fun shouldShowAd(): Boolean = displayed < maxDisplayCount

        fun recordDisplay() {
            displayed++
        }
    }

    // The count lives in this instance, so it lasts as long as this repo does.
    val googleAdTimeChecker = GoogleAdTimeChecker()

    // When logged out, an empty memberCode is sent in place of the stored code.
    fun getAnnouncements(shopId: Int, versionName: String, isLoggedIn: Boolean): Flowable<AnnouncementWrapper> =
        service.getAnnouncements(shopId, versionName, if (isLoggedIn) memberCode() else "").onMain()

    fun getShopStaticSetting(shopId: Int, groupName: String, key: String) =
        service.getShopStaticSetting(shopId, groupName, key).onMain()

    fun sendLineFrMemberType(shopId: Int, memberType: String) =
        service.sendLineFrMemberType(shopId, JsonObject().apply { addProperty("memberType", memberType) }).onMain()

    // Uses NyConfigV2.shopId, like getVipMemberDisplaySettings and getMemberTierEvents, unlike the
    // calls that take shopId as an argument.
    fun getCmsThemeAdInfo() = service.getCmsThemeAdInfo(NyConfigV2.shopId).onMain()

    // The body carries the referral code and the member code as code and memberCode. The shop id
    // comes from the caller.
    fun bindEmployeeReferralCode(info: EmployeeReferralCodeInfo, memberCode: String, shopId: Int) =
        service.bindReferee(
            shopId,
            JsonObject().apply {
                addProperty("code", info.referralCode)
                addProperty("memberCode", memberCode)
            },
        ).onMain()

    fun getVipMemberDisplaySettings() = service.getVipMemberDisplaySettings(NyConfigV2.shopId).onMain()

    fun getShopStatus(shopId: Int, platform: String) = service.getShopStatus(shopId, platform).onMain()

    fun getAppInfo(shopId: Int) = service.getAppInfo(shopId).onMain()

    fun getMemberTierEvents() = service.getMemberTierEvents(NyConfigV2.shopId, memberCode()).onMain()

    // Read on each call, so a login that happens between calls is picked up.
    private fun memberCode() = com.torlanix.core.global.config.member.MemberStorage.getMemberCode()
}
