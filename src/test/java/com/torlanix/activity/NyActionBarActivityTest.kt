/*
 * Uses a minimal RetrofitActivity whose whole content is a bare Toolbar to check title handling. A
 * title set through setActionBarTitle appears as a TextView custom view while the toolbar's own
 * title stays empty. A toolbar that already has a title is refused when installed.
 */
package com.torlanix.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

class ToolbarActivity : RetrofitActivity() {
    lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar = Toolbar(this)
        setContentView(toolbar)
    }
}

@RunWith(AndroidJUnit4::class)
class NyActionBarActivityTest {

    @Test
    fun titleGoesIntoTheToolbarAsCustomView() {
        val activity = Robolectric.buildActivity(ToolbarActivity::class.java).setup().get()
        // The toolbar must be installed as the support action bar before setActionBarTitle, since
        // the custom view is read back from supportActionBar.
        activity.setSupportActionBar(activity.toolbar)
        activity.setActionBarTitle("Campaigns")
        assertEquals("Campaigns", (activity.supportActionBar!!.customView as TextView).text.toString())
        assertTrue(activity.toolbar.title.isNullOrEmpty())
    }

    @Test
    fun toolbarWithItsOwnTitleIsRefused() {
        val activity = Robolectric.buildActivity(ToolbarActivity::class.java).setup().get()
        activity.toolbar.title = "Own title"
        assertThrows(IllegalStateException::class.java) { activity.setSupportActionBar(activity.toolbar) }
    }
}
