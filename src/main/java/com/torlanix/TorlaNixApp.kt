/*
 * Application subclass that stores itself in a companion field during onCreate, so static
 * accessors can hand out the application context, its resources and a lazily built promo-popup
 * component. It also registers the hot-sale URL determiner with the app's URL routing at startup.
 * The accessors other than ensureInitialized read the lateinit field directly, so they throw if
 * called before onCreate has run.
 */
package com.torlanix

import android.app.Application
import android.content.Context
import android.content.res.Resources
import com.torlanix.module.hotsale.router.HotSaleRefUrlDeterminer
import com.torlanix.module.promopopup.di.DaggerPromoPopupComponent
import com.torlanix.module.promopopup.di.PromoPopupComponent
import com.torlanix.nineyirouter.service.UrlDeterminerRegistry
import kotlinx.coroutines.MainScope

/** The app's Application: holds the application context for the app-wide helpers. */
class TorlaNixApp : Application() {

    /**
     * Built on first request rather than at startup, and given its own main-thread MainScope.
     */
    private val popupComponent: PromoPopupComponent by lazy {
        DaggerPromoPopupComponent.factory().create(this, MainScope())
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        UrlDeterminerRegistry.register(HotSaleRefUrlDeterminer)
    }

    companion object {
        private lateinit var instance: TorlaNixApp

        /** The app is created before any activity; this only fails outside a running app. */
        @JvmStatic
        fun ensureInitialized() {
            // Checking isInitialized avoids the bare lateinit exception and throws
            // IllegalStateException with this message instead.
            check(::instance.isInitialized) { "TorlaNixApp has not been created" }
        }

        @JvmStatic
        fun getAppContext(): Context = instance

        @JvmStatic
        fun getAppResources(): Resources = instance.resources

        @JvmStatic
        fun getPromoPopupComponent(): PromoPopupComponent = instance.popupComponent
    }
}
