package com.torlanix

import android.app.Application
import android.content.Context
import android.content.res.Resources

/** The app's Application: holds the application context for the app-wide helpers. */
class TorlaNixApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: TorlaNixApp

        /** The app is created before any activity; this only fails outside a running app. */
        @JvmStatic
        fun ensureInitialized() {
            check(::instance.isInitialized) { "TorlaNixApp has not been created" }
        }

        @JvmStatic
        fun getAppContext(): Context = instance

        @JvmStatic
        fun getAppResources(): Resources = instance.resources
    }
}
