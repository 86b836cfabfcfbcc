/*
 * Checks two screens under Robolectric without the stub server. The first confirms that
 * AccessControlActivity uses the same component object as the App and that the adapter it exposes
 * is the one attached to its list. The second confirms that NoticeActivity shows its title and
 * that its back button finishes it.
 */
package com.pelmelio.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelmelio.app.App
import com.pelmelio.floatkite.R
import com.pelmelio.ui.home.NoticeActivity
import com.pelmelio.ui.mine.AccessControlActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HiltTest {

    @Test
    fun accessControlGetsItsAdapterFromTheApplicationComponent() {
        val activity = Robolectric.buildActivity(AccessControlActivity::class.java).create().get()
        // assertSame compares identity, so an equal but separate component would fail.
        assertSame((RuntimeEnvironment.getApplication() as App).generatedComponent(), activity.generatedComponent())
        assertSame(activity.rvAdapter, activity.findViewById<RecyclerView>(R.id.recycler_view).adapter)
    }

    @Test
    fun noticeOpensWithItsTitleBarAndBackClosesIt() {
        val controller = Robolectric.buildActivity(NoticeActivity::class.java).setup()
        val activity = controller.get()
        assertEquals("公告", activity.findViewById<TextView>(R.id.tv_title).text)
        activity.findViewById<View>(R.id.ib_back).performClick()
        // The finish may be posted, so the main looper is drained before isFinishing is read.
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }
}
