/*
 * Runs the boot screen against a local stub API. main starts the stub server, points the
 * floatkite.api property at it and runs the single Robolectric test through JUnit. boot() builds
 * BootActivity, then pumps the main looper until the screen starts another activity, shows a toast
 * or 40 seconds pass. It then prints the visible texts, the toast, the next activity and both
 * URLs. The property is set before the test runs because the app reads it when it builds its API
 * clients.
 */
package com.pelmelio.example

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.stub.StubServer
import com.pelmelio.ui.boot.BootActivity
import java.nio.file.Paths
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The README's start command, not a test: starts the stub API server, launches BootActivity under
 * Robolectric as a new user and prints where the screen ends.
 */
@RunWith(RobolectricTestRunner::class)
class BootExample {

    @Test
    fun boot() {
        val activity = Robolectric.buildActivity(BootActivity::class.java).setup().get()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + 40_000
        // idleFor runs the main-looper work due in the next 20 ms, and the real sleep gives
        // background network calls time to answer.
        while (app.peekNextStartedActivity() == null && ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        println("Boot screen texts: ${texts(activity.window.decorView)}")
        println("Toast: ${ShadowToast.getTextOfLatestToast() ?: "none"}")
        // nextStartedActivity removes the intent that peekNextStartedActivity only looked at.
        println("Next activity: ${app.nextStartedActivity?.component?.className ?: "none"}")
        println("API base URL: ${ConfigHelper.instance.baseUrl}; control URL: ${ConfigHelper.instance.controlUrl}")
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE drops its whole subtree, so gone
     * layouts add nothing.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> listOf()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // A non-numeric first argument makes toInt throw before the server starts; with no
            // argument the port is 18080.
            val server = StubServer.start(args.firstOrNull()?.toInt() ?: 18080, StubServer.load(Paths.get("stubs/server/stub-data.properties")))
            System.setProperty("floatkite.api", server.url() + "/")
            println("Stub API server on ${server.url()}")
            val result = JUnitCore.runClasses(BootExample::class.java)
            result.failures.forEach { println(it.trace) }
            server.stop()
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
