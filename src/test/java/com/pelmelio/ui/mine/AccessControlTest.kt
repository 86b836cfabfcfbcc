/*
 * Installs five packages through the shadow package manager and drives AccessControlActivity, the
 * screen that picks which apps the proxy's access control covers. The expected lists leave out
 * com.n, which does not request INTERNET, and leave out the system app com.s until the menu shows
 * system apps; packages already selected in ServiceStore come first. Helper properties read the
 * adapter's package order and the check boxes of laid-out rows, and menu() fires a popup item by
 * id. Every test waits, because the list fills in asynchronously after the screen opens.
 */
package com.pelmelio.ui.mine

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.service.store.ServiceStore
import com.pelmelio.ServerTest
import com.pelmelio.floatkite.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

class AccessControlTest : ServerTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * lastUpdateTime is set to minus the install time, so an order by last update would run
     * opposite to an order by install time.
     */
    private fun install(name: String, label: String, time: Long, internet: Boolean = true, system: Boolean = false) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = name
            firstInstallTime = time
            lastUpdateTime = -time
            // A package without INTERNET among its requested permissions is expected never to
            // appear in the list.
            requestedPermissions = if (internet) arrayOf("android.permission.INTERNET") else arrayOf()
            applicationInfo = ApplicationInfo().apply {
                packageName = name
                nonLocalizedLabel = label
                flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
            }
        })
    }

    @Before
    fun installApps() {
        // The install times 3, 2 and 1 differ from name order, so a sort by install time (c, a, b)
        // can be told apart from a sort by name (a, b, c).
        install("com.b", "Beta", 3)
        install("com.a", "Alpha", 2)
        install("com.c", "Gamma", 1)
        install("com.n", "NoNet", 4, internet = false)
        install("com.s", "Sys", 5, system = true)
    }

    private fun open(): AccessControlActivity {
        val activity = Robolectric.buildActivity(AccessControlActivity::class.java).setup().get()
        waitFor { activity.rvAdapter.data.isNotEmpty() }
        return activity
    }

    private val AccessControlActivity.packages get() = rvAdapter.data.map { it.packageName }

    private val AccessControlActivity.checks
        get() = packages.indices.map { findViewById<RecyclerView>(R.id.recycler_view).row(it).findViewById<CheckBox>(R.id.cb).isChecked }

    /**
     * ib_right opens the popup, and the shadow's item listener is called directly instead of
     * tapping a menu row.
     */
    private fun AccessControlActivity.menu(id: Int) {
        findViewById<View>(R.id.ib_right).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
    }

    @Test
    fun listsInternetAppsSelectedFirstAndSavesTogglesOnLeaving() {
        ServiceStore(app).accessControlPackages = setOf("com.c")
        val activity = open()
        // com.c leads because it is selected; the unselected apps follow.
        assertEquals(listOf("com.c", "com.a", "com.b"), activity.packages)
        // Row 1 is com.a. Clicking it toggles its selection, which reaches the store only after
        // the screen finishes, as the next wait shows.
        activity.findViewById<RecyclerView>(R.id.recycler_view).row(1).performClick()
        activity.finish()
        waitFor { ServiceStore(app).accessControlPackages == setOf("com.c", "com.a") }
        // A new screen reads the saved set back, so c and a are checked and b is not.
        assertEquals(listOf(true, true, false), open().checks)
    }

    @Test
    fun menuSortsReversesShowsSystemAppsAndSearchFiltersUntilClosed() {
        val activity = open()
        activity.menu(R.id.install_time)
        // Sorting by install time gives c(1), a(2), b(3); reverse then flips this to b, a, c.
        waitFor { activity.packages == listOf("com.c", "com.a", "com.b") }
        activity.menu(R.id.reverse)
        waitFor { activity.packages == listOf("com.b", "com.a", "com.c") }
        activity.menu(R.id.system_apps)
        waitFor { activity.packages == listOf("com.s", "com.b", "com.a", "com.c") }
        activity.menu(R.id.package_name)
        // Reverse stays on across later sorts: with system apps shown, the name sort comes out
        // descending as s, c, b, a.
        waitFor { activity.packages == listOf("com.s", "com.c", "com.b", "com.a") }
        activity.findViewById<View>(R.id.ib_search).performClick()
        activity.findViewById<EditText>(R.id.et_search).setText("Gam")
        // Gam matches the label Gamma and no package name, so the filter reads labels.
        waitFor { activity.packages == listOf("com.c") }
        activity.findViewById<View>(R.id.ib_back).performClick()
        // Leaving search through back drops the filter and brings back all four rows.
        waitFor { activity.packages.size == 4 }
    }

    @Test
    fun menuSelectsAllNoneAndInverts() {
        ServiceStore(app).accessControlPackages = setOf("com.b")
        val activity = open()
        activity.menu(R.id.select_invert)
        // Invert flips each row: b, the only app selected, was listed first, so the checks read
        // false, true, true.
        waitFor { activity.checks == listOf(false, true, true) }
        activity.menu(R.id.select_none)
        // This result is asserted without a wait, so select_none must take effect at once.
        assertEquals(listOf(false, false, false), activity.checks)
        activity.menu(R.id.select_all)
        waitFor { activity.checks == listOf(true, true, true) }
    }

    @Test
    fun aSearchStillPendingWhenTheScreenIsDestroyedNeverRuns() {
        val controller = Robolectric.buildActivity(AccessControlActivity::class.java).setup()
        val activity = controller.get()
        waitFor { activity.rvAdapter.data.isNotEmpty() }
        activity.findViewById<EditText>(R.id.et_search).setText("Gam")
        waitFor { activity.packages == listOf("com.c") }
        // Clearing the text schedules a new search, which would restore all rows.
        activity.findViewById<EditText>(R.id.et_search).setText("")
        // The screen is destroyed before that search runs; idling a further second then shows it
        // was dropped, because the list stays filtered to com.c.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("com.c"), activity.packages)
    }
}
