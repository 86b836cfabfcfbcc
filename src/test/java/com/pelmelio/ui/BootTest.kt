/*
 * Boots the app against the stub server and checks which screen it opens and what endpoint data it
 * saves. Each case edits the stub's control properties and then calls boot(), which clears the
 * saved base URL and sign-in, runs BootActivity, and waits until an activity starts or a toast
 * appears. The cases cover the normal path, the fallback from the primary through the spare to the
 * last control URL, a race between a dead endpoint and a live one, and two failures that start
 * nothing.
 */
package com.pelmelio.ui

import com.pelmelio.ServerTest
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.helper.UserHelper
import com.pelmelio.ui.boot.BootActivity
import com.pelmelio.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class BootTest : ServerTest() {

    private fun boot(): String? {
        // Clearing both puts every boot in the state of a new, signed-out user.
        ConfigHelper.instance.saveBaseUrl("")
        UserHelper.instance.logout()
        Robolectric.buildActivity(BootActivity::class.java).setup()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Waiting for either signal lets the failure cases finish too, since they show a toast and
        // start nothing.
        waitFor { app.peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null }
        // nextStartedActivity removes the activity it returns, so null means the boot stayed on
        // its own screen.
        return app.nextStartedActivity?.component?.className
    }

    @Test
    fun newUserEndsOnLoginWithLiveEndpointAndControlSaved() {
        assertEquals(LoginActivity::class.java.name, boot())
        assertEquals(server.url(), ConfigHelper.instance.baseUrl)
        assertEquals(server.url() + "/terms", ConfigHelper.instance.controlData?.agreements?.serviceLink)
    }

    @Test
    fun fallsBackFromPrimaryOffToSpareAndFromEmptySpareToLast() {
        data.setProperty("control.primary", "off")
        assertEquals(LoginActivity::class.java.name, boot())
        assertEquals(server.url() + "/control/spare", ConfigHelper.instance.controlUrl)
        // An empty spare value is expected to be skipped like off, so this boot falls through to
        // the last control URL.
        data.setProperty("control.spare", "")
        assertEquals(LoginActivity::class.java.name, boot())
        assertEquals(server.url() + "/control/last", ConfigHelper.instance.controlUrl)
        assertEquals(server.url(), ConfigHelper.instance.baseUrl)
    }

    @Test
    fun raceSavesTheBase64EndpointBesideADeadOne() {
        // Port 1 on localhost is expected to refuse connections, so only the second
        // comma-separated entry can answer; the saved base URL must be the stub's.
        data.setProperty("control.primary", "http://127.0.0.1:1,{self64}")
        assertEquals(LoginActivity::class.java.name, boot())
        assertEquals(server.url(), ConfigHelper.instance.baseUrl)
    }

    @Test
    fun allControlUrlsOffShowsErrorAndStays() {
        listOf("primary", "spare", "last").forEach { data.setProperty("control.$it", "off") }
        assertNull(boot())
        assertEquals("control url off", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anEndpointAnsweringWithoutJsonShowsTheError() {
        // The config path becomes the query, so the APK answers 200 with a body that is no JSON.
        data.setProperty("control.primary", "{self}/download/floatkite.apk?")
        assertNull(boot())
        assertEquals("未知错误", ShadowToast.getTextOfLatestToast())
    }
}
