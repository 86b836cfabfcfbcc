package com.pelmelio

import android.os.Looper
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.helper.UserHelper
import com.pelmelio.stub.StubServer
import java.nio.file.Paths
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
     * Runs the main looper until the condition holds; network answers arrive on other threads.
     */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
