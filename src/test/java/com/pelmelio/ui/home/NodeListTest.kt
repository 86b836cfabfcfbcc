/*
 * Loads two fixed Clash proxy groups and opens NodeListActivity on the group named in the
 * group_name extra. The Proxy selector holds HK, a Shadowsocks node with 120, and Auto, which is
 * itself a URL-test group currently on JP. rows() turns the first two laid-out rows into "name id
 * checked" strings, so each test compares plain text. Tests cover the initial list, selecting the
 * nested group, and an unknown group name.
 */
package com.pelmelio.ui.home

import android.content.Intent
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup
import com.pelmelio.ServerTest
import com.pelmelio.floatkite.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

class NodeListTest : ServerTest() {

    private fun open(group: String = "Proxy"): RecyclerView {
        Clash.load(listOf(
            ProxyGroup("Proxy", Proxy.Type.Selector, "HK", listOf(Proxy("HK", Proxy.Type.Shadowsocks, 120), Proxy("Auto", Proxy.Type.URLTest))),
            ProxyGroup("Auto", Proxy.Type.URLTest, "JP", listOf(Proxy("JP", Proxy.Type.Vmess, 80)))
        ))
        val intent = Intent(RuntimeEnvironment.getApplication(), NodeListActivity::class.java).putExtra("group_name", group)
        val list = Robolectric.buildActivity(NodeListActivity::class.java, intent).setup().get().findViewById<RecyclerView>(R.id.recycler_view)
        // Either two rows or a toast ends the wait, so the unknown-group case returns too.
        waitFor { list.adapter!!.itemCount == 2 || ShadowToast.getLatestToast() != null }
        return list
    }

    /**
     * Only positions 0 and 1 are read, matching the two members of the Proxy group.
     */
    private fun RecyclerView.rows() = (0..1).map {
        val row = row(it)
        "${row.findViewById<TextView>(R.id.tv_name).text} ${row.findViewById<TextView>(R.id.tv_id).text} ${row.findViewById<CheckBox>(R.id.cb).isChecked}"
    }

    @Test
    fun listsPlainNodesAndNestedGroupsWithTheCurrentOneChecked() {
        // HK is checked because it is the group's current node; the nested group's row shows its
        // own current node in brackets, Auto(JP), with 0ms.
        assertEquals(listOf("HK 120ms true", "Auto(JP) 0ms false"), open().rows())
    }

    @Test
    fun selectingANodeChecksItOnceTheEngineHasSelectedIt() {
        val list = open()
        list.row(1).performClick()
        // The check moves only once the engine reports the new selection, so the test polls
        // instead of asserting at once.
        waitFor { list.rows() == listOf("HK 120ms false", "Auto(JP) 0ms true") }
        assertEquals("Auto", Clash.fetchGroup("Proxy").now)
    }

    @Test
    fun anUnknownGroupShowsTheError() {
        open("Missing")
        assertEquals("no group Missing", ShadowToast.getTextOfLatestToast())
    }
}
