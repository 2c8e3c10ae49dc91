/*
 * Everything runs inside the server's use block, so the server is closed when the block ends, even
 * if a step throws. The config URL is set before any activity is built, so the app's requests
 * reach the stub server. The report follows a fixed order: texts, dialog, toast, next started
 * activity, then the screenshot.
 */
package com.torlanix

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.stub.server.ShopServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The README's start command (not part of the test run): starts the stub shop server, opens the app's
 * launcher activity under Robolectric (or -Dactivity=<class>, with -Duri=<deep link> as the intent's data),
 * lets it settle, prints what the screen shows and saves a screenshot to target/start-screen.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        ShopServer.start().use { server ->
            NyConfigV2.apiBaseUrl = server.baseUrl()
            val context = ApplicationProvider.getApplicationContext<TorlaNixApp>()
            // An empty -Dactivity counts as unset. The fallback launch intent is forced non-null,
            // so a package without a launcher activity fails here with a NullPointerException.
            val intent = System.getProperty("activity")?.takeIf { it.isNotEmpty() }
                ?.let { Intent().setClassName(context, it) }
                ?: context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            System.getProperty("uri")?.takeIf { it.isNotEmpty() }?.let { intent.data = Uri.parse(it) }
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            val controller = Robolectric.buildActivity(type, intent).setup()
            controller.windowFocusChanged(true)
            settle()
            // an activity that the screen started (e.g. a launcher that opens the home) is shown instead
            val started = shadowOf(controller.get()).nextStartedActivity
            // An intent with no component is not followed, and the first activity stays as the
            // screen.
            val activity = if (started != null && started.component != null) {
                @Suppress("UNCHECKED_CAST")
                val next = Class.forName(started.component!!.className) as Class<out Activity>
                Robolectric.buildActivity(next, started).setup().also { it.windowFocusChanged(true) }.get()
            } else {
                controller.get()
            }
            settle()
            println("== screen: ${activity.javaClass.name} (server ${server.baseUrl()})")
            printTexts(activity.window.decorView, "")
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
                println("== dialog:")
                printTexts(it.window!!.decorView, "")
            }
            ShadowToast.getTextOfLatestToast()?.let { println("== toast: $it") }
            shadowOf(activity).nextStartedActivity?.let { println("== started: ${it.dataString ?: it.component?.className}") }
            screenshot(activity.window.decorView)
        }
    }

    /**
     * Forty rounds of idling the main looper with 50 ms pauses, about two seconds in all, give
     * background work such as server replies time to post back to the main thread.
     */
    private fun settle() {
        repeat(40) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }

    private fun printTexts(view: View, indent: String) {
        // A hidden view is skipped along with its whole subtree.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("$indent${view.text}")
        // Compose content sits in a RootForTest view rather than in TextViews, so its text is read
        // from the unmerged semantics tree.
        if (view is RootForTest) printSemantics(view.semanticsOwner.unmergedRootSemanticsNode, indent)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), indent)
    }

    private fun printSemantics(node: SemanticsNode, indent: String) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("$indent$it") }
        // Editable text is printed in brackets to set input fields apart from labels.
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("$indent[$it]") }
        node.children.forEach { printSemantics(it, indent) }
    }

    private fun screenshot(root: View) {
        // Sizes are raised to at least 1, because createBitmap throws for a zero width or height,
        // as with a view that was never laid out.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path resolves against the working directory, and the target folder must
        // already exist or the write throws.
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${file.absolutePath}")
    }
}
