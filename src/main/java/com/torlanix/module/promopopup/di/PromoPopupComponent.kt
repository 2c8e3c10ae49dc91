package com.torlanix.module.promopopup.di

import android.content.Context
import com.torlanix.module.promopopup.ui.PromoPopupPresenter
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope

/** The promo popup graph, created once by the app with its context and application scope. */
@Singleton
@Component(modules = [PromoPopupModule::class])
interface PromoPopupComponent {

    fun promoPopupPresenter(): PromoPopupPresenter

    @Component.Factory
    interface Factory {
        fun create(
            @BindsInstance context: Context,
            @BindsInstance applicationScope: CoroutineScope,
        ): PromoPopupComponent
    }
}
