package com.torlanix

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.torlanix.core.design.cloud.DesignCloudAppProvider

/**
 * The app's start page: opens the home (MainActivity) with the launch's deep link and the
 * home-screen widget's action, and closes.
 */
class WelcomePageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restart into DesignCloud lands here; the new home opens it, so the restart is done.
        DesignCloudAppProvider.getInstance().isDCAvailable = false
        val home = Intent(this, MainActivity::class.java)
            .setData(intent.data)
            .putExtra(EXTRA_FROM_WELCOME_PAGE, true)
        intent.getStringExtra(EXTRA_WIDGET_ACTION)?.let { home.putExtra(EXTRA_WIDGET_ACTION, it) }
        startActivity(home)
        finish()
    }

    companion object {
        const val EXTRA_WIDGET_ACTION = "com.torlanix.welcomepageactivity.widget.action"
        const val EXTRA_FROM_WELCOME_PAGE = "com.torlanix.welcomepageactivity.from.welcomepage"
    }
}
