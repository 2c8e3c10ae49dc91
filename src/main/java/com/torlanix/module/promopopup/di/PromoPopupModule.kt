/*
 * Wires the promo popup feature into Dagger. The repository and tracker interfaces are bound to
 * their implementations. The companion provides the evaluator, the membership resolver and small
 * functional providers that read time, foreground state, login status and member code from
 * process-wide sources at call time. The DAO and remote data source are unscoped, so a new one is
 * built for each injection. The local data source that wraps the DAO is a singleton.
 */
package com.torlanix.module.promopopup.di

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.torlanix.core.database.room.dao.DaoFactory
import com.torlanix.core.database.room.dao.PromoPopupDao
import com.torlanix.core.database.room.datasource.PromoPopupLocalDataSource
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.module.promopopup.PromoPopupRepository
import com.torlanix.module.promopopup.data.PromoPopupRemoteDataSource
import com.torlanix.module.promopopup.data.PromoPopupRepositoryImpl
import com.torlanix.module.promopopup.data.PromoPopupTrackerImpl
import com.torlanix.module.promopopup.domain.AudienceMembershipCache
import com.torlanix.module.promopopup.domain.AudienceMembershipResolver
import com.torlanix.module.promopopup.domain.ForegroundStateProvider
import com.torlanix.module.promopopup.domain.LoginStatusProvider
import com.torlanix.module.promopopup.domain.MemberCodeProvider
import com.torlanix.module.promopopup.domain.PromoPopupEvaluator
import com.torlanix.module.promopopup.domain.PromoPopupTracker
import com.torlanix.module.promopopup.domain.SessionClock
import dagger.Binds
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job

@Module
abstract class PromoPopupModule {

    @Binds
    abstract fun bindPromoPopupRepository(repository: PromoPopupRepositoryImpl): PromoPopupRepository

    @Binds
    abstract fun bindPromoPopupTracker(tracker: PromoPopupTrackerImpl): PromoPopupTracker

    companion object {

        /**
         * The evaluator and the resolver below both take the AudienceMembershipCache that the
         * graph supplies.
         */
        @Provides
        @Singleton
        fun providePromoPopupEvaluator(cache: AudienceMembershipCache): PromoPopupEvaluator =
            PromoPopupEvaluator(cache)

        /**
         * Reads wall-clock milliseconds since the epoch, so session timing follows any change to
         * the device clock.
         */
        @Provides
        @Singleton
        fun provideSessionClock(): SessionClock = SessionClock { System.currentTimeMillis() }

        /**
         * The resolver's scope runs on Dispatchers.IO and is parented to the application scope's
         * job, so cancelling the application scope also cancels pending lookups;
         * coroutineContext.job throws if that scope carries no Job.
         */
        @Provides
        @Singleton
        fun provideAudienceMembershipResolver(
            cache: AudienceMembershipCache,
            repository: PromoPopupRepository,
            applicationScope: CoroutineScope,
        ): AudienceMembershipResolver =
            // Child supervisor of the application job, so one failed lookup does not cancel the others
            AudienceMembershipResolver(
                cache,
                repository,
                CoroutineScope(SupervisorJob(applicationScope.coroutineContext.job) + Dispatchers.IO),
            )

        @Provides
        @Singleton
        fun provideForegroundStateProvider(): ForegroundStateProvider =
            ForegroundStateProvider {
                // Evaluated on each call; STARTED or RESUMED counts as foreground, so a process
                // whose activities are only created, or have all stopped, reads as background.
                ProcessLifecycleOwner.get().lifecycle.currentState
                    .isAtLeast(Lifecycle.State.STARTED)
            }

        @Provides
        @Singleton
        fun provideLoginStatusProvider(): LoginStatusProvider =
            LoginStatusProvider { LoginStatusHelper.isLoggedIn() }

        @Provides
        @Singleton
        fun provideMemberCodeProvider(): MemberCodeProvider =
            MemberCodeProvider {
                // While logged out this returns an empty string rather than null, so the stored
                // member code is never read after logout.
                if (LoginStatusHelper.isLoggedIn()) MemberStorage.getMemberCode() else ""
            }

        /**
         * Unscoped, so each injection builds a new DaoFactory from the context; in this module
         * only the singleton local data source consumes it.
         */
        @Provides
        fun providePromoPopupDao(context: Context) = DaoFactory(context).getPromoPopupDao()

        @Provides
        @Singleton
        fun providePromoPopupLocalDataSource(dao: PromoPopupDao) = PromoPopupLocalDataSource(dao)

        /**
         * Unscoped, so each repository instance that requests one gets its own remote data source.
         */
        @Provides
        fun providePromoPopupRemoteDataSource() = PromoPopupRemoteDataSource()
    }
}
