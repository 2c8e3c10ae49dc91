/*
 * The activity drives this class in a fixed order. It reports each check through its setter,
 * stores each popup's payload, queues popup types with addAction and calls runActions. runActions
 * posts one event to the matching LiveData, and the activity calls onActionFinished when that
 * popup closes. On resume, reset withdraws the resume checks, so those must report again before
 * the next popup shows.
 */
package com.torlanix.mainactivity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlanix.ads.PopupAdWrapper
import com.torlanix.data.model.membertierevent.MemberTierEvent
import com.torlanix.ecoupon.helper.PromotionCheckResult
import com.torlanix.referee.RefereeInsertWrapper
import com.torlanix.utils.WidgetAction

/**
 * The main screen's start-up popups. Each check reports through its set...Checked flag; queued actions
 * wait until every check has reported, then show one at a time (in [MainPageActionType] order), and
 * each onActionFinished moves the queue on.
 */
class MainActivityActionController {

    /**
     * Declaration order is the order popups show in. queue is a sorted set of these, so pollFirst
     * returns the earliest-declared queued type. For example, with Ad and AppDisable queued,
     * AppDisable shows first.
     */
    enum class MainPageActionType {
        AppDisable, Announcement, ForceLogout, ForceLogin, EmployeeReferralCode, BarcodeDialog,
        Ad, Coupon, MemberTier, NotificationPermission, ScreenshotDetect,
    }

    sealed class Event {
        object ShowAppDisablePopup : Event()
        data class ShowAnnouncement(val code: Int, val message: String) : Event()
        data class ShowForceLogout(val message: String) : Event()
        object ShowForceLogin : Event()
        data class ShowAd(val popupAdWrapper: PopupAdWrapper) : Event()
        object NotificationPermission : Event()
        object ScreenshotDetectionPermissionDialog : Event()
        data class ShowEmployeeReferralCodeBindingPopup(val result: RefereeInsertWrapper) : Event()
        data class WidgetActionDialog(val action: WidgetAction) : Event()
        data class ShowMemberTierEvent(val memberTierEvent: MemberTierEvent, val title: String, val listType: String) : Event()
    }

    /**
     * There are ten checks, and isAllChecked compares against this count. Every entry here needs
     * its setter called, or no popup ever shows.
     */
    private enum class Check {
        EmployeeReferralCode, Announcement, PopupAd, Promotion, WidgetAction, NotificationPermission,
        MemberTierEvent, VipMemberSetting, ShopStatus, ForceLogin,
    }

    /** Checks that run again on every resume; the others run once per onCreate. */
    private val resumeChecks = setOf(
        Check.PopupAd, Check.Promotion, Check.NotificationPermission, Check.VipMemberSetting,
        Check.ShopStatus, Check.ForceLogin,
    )
    /**
     * Holds the checks that have reported. It is a set, so reporting twice counts once, and a
     * false report removes the check again.
     */
    private val checked = mutableSetOf<Check>()
    /**
     * Kept sorted by enum order with no duplicates, so queuing a type that is already queued has
     * no effect.
     */
    private val queue = sortedSetOf<MainPageActionType>()
    /**
     * The popup now on screen. While it is non-null, runActions does nothing until
     * onActionFinished clears it.
     */
    var currentAction: MainPageActionType? = null
        private set

    /**
     * Payloads that runActions reads when their type comes up. Each setter overwrites the previous
     * value.
     */
    private var announcement = Event.ShowAnnouncement(0, "")
    private var forceLogoutMessage = ""
    private var popupAdWrapper: PopupAdWrapper? = null
    private var refereeInsertWrapper: RefereeInsertWrapper? = null
    private var widgetAction: WidgetAction? = null
    private var promotionCheckResult: PromotionCheckResult? = null
    private var memberTier: Event.ShowMemberTierEvent? = null

    /**
     * Each of these is a MutableLiveData underneath and is written only through post. A new
     * observer receives the last posted value.
     */
    val showAppDisablePopupEvent: LiveData<Event.ShowAppDisablePopup> = MutableLiveData()
    val showAnnouncementEvent: LiveData<Event.ShowAnnouncement> = MutableLiveData()
    val showForceLogoutEvent: LiveData<Event.ShowForceLogout> = MutableLiveData()
    val showForceLoginEvent: LiveData<Event.ShowForceLogin> = MutableLiveData()
    val promotionCheckResultEvent: LiveData<PromotionCheckResult?> = MutableLiveData()
    val showAdEvent: LiveData<Event.ShowAd> = MutableLiveData()
    val notificationPermissionEvent: LiveData<Event.NotificationPermission> = MutableLiveData()
    val screenshotDetectionPermissionDialogEvent: LiveData<Event.ScreenshotDetectionPermissionDialog> = MutableLiveData()
    val showEmployeeReferralCodeBindingPopupEvent: LiveData<Event.ShowEmployeeReferralCodeBindingPopup> = MutableLiveData()
    val widgetActionDialogEvent: LiveData<Event.WidgetActionDialog> = MutableLiveData()
    val memberTierEvent: LiveData<Event.ShowMemberTierEvent> = MutableLiveData()

    /**
     * A false value withdraws a check that reported earlier, which holds back the queue again.
     */
    private fun mark(check: Check, done: Boolean) {
        if (done) checked += check else checked -= check
    }

    fun setEmployeeReferralCodeChecked(done: Boolean) = mark(Check.EmployeeReferralCode, done)
    fun setAnnouncementChecked(done: Boolean) = mark(Check.Announcement, done)
    fun setPopupAdChecked(done: Boolean) = mark(Check.PopupAd, done)
    fun setPromotionChecked(done: Boolean) = mark(Check.Promotion, done)
    fun setWidgetActionChecked(done: Boolean) = mark(Check.WidgetAction, done)
    fun setNotificationPermissionChecked(done: Boolean) = mark(Check.NotificationPermission, done)
    fun setMemberTierEventChecked(done: Boolean) = mark(Check.MemberTierEvent, done)
    fun setVipMemberSettingChecked(done: Boolean) = mark(Check.VipMemberSetting, done)
    fun setShopStatusChecked(done: Boolean) = mark(Check.ShopStatus, done)
    fun setForceLoginChecked(done: Boolean) = mark(Check.ForceLogin, done)

    fun setAnnouncement(code: Int, message: String) {
        announcement = Event.ShowAnnouncement(code, message)
    }

    fun setForceLogoutMessage(message: String) {
        forceLogoutMessage = message
    }

    fun setPopupAdWrapper(wrapper: PopupAdWrapper) {
        popupAdWrapper = wrapper
    }

    fun setRefereeInsertWrapper(wrapper: RefereeInsertWrapper) {
        refereeInsertWrapper = wrapper
    }

    fun setWidgetAction(action: WidgetAction) {
        widgetAction = action
    }

    fun setPromotionCheckResult(result: PromotionCheckResult) {
        promotionCheckResult = result
    }

    fun setMemberTierEvent(event: Event.ShowMemberTierEvent) {
        memberTier = event
    }

    /**
     * Skips only the type now showing, so a popup cannot queue itself while it is on screen.
     */
    fun addAction(type: MainPageActionType) {
        if (type != currentAction) queue += type
    }

    /**
     * True only when all ten checks have reported. For example, with nine of ten reported, every
     * queued popup keeps waiting.
     */
    fun isAllChecked(): Boolean = checked.size == Check.values().size

    /** Shows the first queued popup once every check has reported and no popup is showing. */
    fun runActions() {
        if (currentAction != null || !isAllChecked()) return
        val next = queue.pollFirst() ?: return
        // Set before posting, because an observer that calls onActionFinished straight away needs
        // currentAction to be non-null.
        currentAction = next
        // EmployeeReferralCode, BarcodeDialog, Ad and MemberTier read their payload with !!, so
        // the matching setter must run before the type comes up. Coupon posts promotionCheckResult
        // even when it is null.
        when (next) {
            MainPageActionType.AppDisable -> post(showAppDisablePopupEvent, Event.ShowAppDisablePopup)
            MainPageActionType.Announcement -> post(showAnnouncementEvent, announcement)
            MainPageActionType.ForceLogout -> post(showForceLogoutEvent, Event.ShowForceLogout(forceLogoutMessage))
            MainPageActionType.ForceLogin -> post(showForceLoginEvent, Event.ShowForceLogin)
            MainPageActionType.EmployeeReferralCode ->
                post(showEmployeeReferralCodeBindingPopupEvent, Event.ShowEmployeeReferralCodeBindingPopup(refereeInsertWrapper!!))
            MainPageActionType.BarcodeDialog -> post(widgetActionDialogEvent, Event.WidgetActionDialog(widgetAction!!))
            MainPageActionType.Ad -> post(showAdEvent, Event.ShowAd(popupAdWrapper!!))
            MainPageActionType.Coupon -> post(promotionCheckResultEvent, promotionCheckResult)
            MainPageActionType.MemberTier -> post(memberTierEvent, memberTier!!)
            MainPageActionType.NotificationPermission -> post(notificationPermissionEvent, Event.NotificationPermission)
            MainPageActionType.ScreenshotDetect ->
                post(screenshotDetectionPermissionDialogEvent, Event.ScreenshotDetectionPermissionDialog)
        }
    }

    fun onActionFinished() {
        // With no popup showing this does nothing, so a second call cannot start two popups.
        if (currentAction == null) return
        currentAction = null
        runActions()
    }

    /** Clears the checks that run again on resume, keeping those made once in onCreate. */
    fun reset() {
        // Leaves queue and currentAction untouched. runActions waits until the six resume checks
        // report again.
        checked -= resumeChecks
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    private fun <T> post(liveData: LiveData<T>, value: T) {
        (liveData as MutableLiveData<T>).value = value
    }
}
