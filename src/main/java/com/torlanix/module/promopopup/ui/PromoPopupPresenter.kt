/*
 * Data and control run from onResume through findCampaign to show. findCampaign reads the config
 * from the repository, fetching and saving it only when the repository has none. For a logged-in
 * member it waits for the audience lookups, then asks the evaluator. show records the impression
 * and tracking, then opens the dialog. The repository is shared with the evaluator, so the
 * impression that show records counts against the daily limits on the next check.
 */
package com.torlanix.module.promopopup.ui

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import co.touchlab.kermit.Logger
import com.torlanix.R
import com.torlanix.core.database.room.datasource.PromoPopupLocalDataSource
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.promopopup.PopupCampaign
import com.torlanix.module.promopopup.PromoPopupRepository
import com.torlanix.module.promopopup.data.PromoPopupRemoteDataSource
import com.torlanix.module.promopopup.domain.AudienceMembershipResolver
import com.torlanix.module.promopopup.domain.ForegroundStateProvider
import com.torlanix.module.promopopup.domain.LoginStatusProvider
import com.torlanix.module.promopopup.domain.MemberCodeProvider
import com.torlanix.module.promopopup.domain.PromoPopupEvaluator
import com.torlanix.module.promopopup.domain.PromoPopupTracker
import com.torlanix.module.promopopup.domain.SessionClock
import com.torlanix.nineyirouter.service.UrlDeterminerRegistry
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.launch

/**
 * Shows the campaign popup the evaluator picks when an activity resumes. The config is loaded from
 * the server once per process; audience memberships are resolved before each evaluation.
 */
@Singleton
class PromoPopupPresenter @Inject constructor(
    private val evaluator: PromoPopupEvaluator,
    private val resolver: AudienceMembershipResolver,
    private val repository: PromoPopupRepository,
    private val localDataSource: PromoPopupLocalDataSource,
    private val remoteDataSource: PromoPopupRemoteDataSource,
    private val tracker: PromoPopupTracker,
    private val clock: SessionClock,
    private val foregroundState: ForegroundStateProvider,
    private val loginStatus: LoginStatusProvider,
    private val memberCodeProvider: MemberCodeProvider,
) {

    /**
     * The check runs in the activity's lifecycleScope, so it is cancelled if the activity is
     * destroyed. Any failure in findCampaign is logged and simply means no popup.
     */
    fun onResume(activity: AppCompatActivity) {
        activity.lifecycleScope.launch {
            val campaign = runCatching { findCampaign() }
                .onFailure { Logger.withTag("PromoPopup").w(it) { "popup check failed" } }
                .getOrNull()
            // The activity may have left the resumed state while the fetch or lookups were
            // suspended, for example if the user navigated away meanwhile; in that case no dialog
            // is shown.
            if (campaign != null && activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                show(activity, campaign)
            }
        }
    }

    private suspend fun findCampaign(): PopupCampaign? {
        // The remote fetch happens only when the repository holds no config, and its result goes
        // to the local data source.
        if (repository.popupConfigFlow.value == null) {
            localDataSource.savePopupConfig(remoteDataSource.fetchPopupConfig(NyConfigV2.shopId))
        }
        // The config is read back from the flow after the save, not taken from the fetch result.
        // If the flow is still null, the evaluator returns null.
        val config = repository.popupConfigFlow.value
        val isLoggedIn = loginStatus.isLoggedIn()
        val memberCode = memberCodeProvider.memberCode()
        if (isLoggedIn && config != null) {
            // join waits for every parallel lookup so the evaluator sees the filled cache. A
            // failed lookup leaves the membership unknown, and the evaluator then treats the
            // member as outside that audience. Only campaigns that have an audience add entries.
            resolver.resolve(memberCode, config.campaigns.mapNotNull { it.audience }).join()
        }
        return evaluator.evaluate(
            config,
            repository,
            foregroundState.isForeground(),
            isLoggedIn,
            memberCode,
            clock.now(),
        )
    }

    private suspend fun show(activity: AppCompatActivity, campaign: PopupCampaign) {
        // The impression is stored under the date of the current clock before the dialog opens, so
        // it counts toward the daily limits even if the dialog is dismissed at once.
        repository.recordImpression(campaign.id, PromoPopupEvaluator.impressionDate(clock.now()))
        tracker.trackPopupView(campaign.id, campaign.name, campaign.creativeSlot)
        // The positive button tracks a click. The negative button and a cancel (back press or
        // outside tap) both track a close.
        AlertDialog.Builder(activity)
            .setTitle(campaign.name)
            .setPositiveButton(R.string.promo_popup_open) { _, _ ->
                tracker.trackPopupClick(campaign.id, campaign.name, campaign.creativeSlot, campaign.contentLink)
                // With a null contentLink the click is still tracked but nothing is opened.
                campaign.contentLink?.let { UrlDeterminerRegistry.navigate(activity, it) }
            }
            .setNegativeButton(R.string.promo_popup_close) { _, _ -> tracker.trackPopupClose(campaign.id) }
            .setOnCancelListener { tracker.trackPopupClose(campaign.id) }
            .show()
    }
}
