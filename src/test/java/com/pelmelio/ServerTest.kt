package com.pelmelio

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.helper.UserHelper
import com.pelmelio.stub.StubServer
import java.nio.file.Paths
import java.time.Duration
import java.util.Properties
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Runs each test against a fresh stub API server, signed in with its auth value.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    lateinit var server: StubServer
    val data: Properties = StubServer.load(Paths.get("stubs/server/stub-data.properties"))

    @Before
    fun startServer() {
        server = StubServer.start(0, data)
        System.setProperty("floatkite.api", server.url() + "/")
        ConfigHelper.instance.saveBaseUrl(server.url())
        UserHelper.instance.saveAuth("stub-auth-token")
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Lays the list out and returns the view of one row.
     */
    fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 800)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Runs the main looper until the condition holds; network answers arrive on other threads.
     */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }
}
