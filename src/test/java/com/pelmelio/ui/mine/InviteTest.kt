/*
 * Opens InviteActivity with an invite URL and rule text as extras and makes it visible so its
 * views can take clicks. The tests check four actions: copying the link to the clipboard with a
 * toast, sharing it through a chooser whose inner send intent carries the link, saving the invite
 * card as one non-empty PNG in the app's external pictures folder with a toast naming the path,
 * and showing the rule text in a tips dialog. The class runs under Robolectric without the stub
 * server.
 */
package com.pelmelio.ui.mine

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import com.pelmelio.floatkite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InviteTest {
    private val url = "https://floatkite.example/r/42"
    private lateinit var activity: InviteActivity

    @Before
    fun open() {
        val intent = Intent(RuntimeEnvironment.getApplication(), InviteActivity::class.java)
            .putExtra("invite_url", url).putExtra("invite_rule", "每邀请一位好友奖励3天")
        // visible() attaches the activity's window before any clicks are made.
        activity = Robolectric.buildActivity(InviteActivity::class.java, intent).setup().visible().get()
    }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    @Test
    fun copyLinkPutsItOnTheClipboard() {
        click(R.id.tv_copy_link)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(url, clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareSendsTheLinkThroughAChooser() {
        click(R.id.tv_share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the actual share intent in its EXTRA_INTENT extra.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun saveImageWritesTheCardAsPng() {
        click(R.id.tv_save_image)
        // single() also fails if the save wrote no file or more than one.
        val file = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single()
        assertTrue(file.name.endsWith(".png") && file.length() > 0)
        assertEquals("已保存到 ${file.path}", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun inviteRulesShowInATipsDialog() {
        click(R.id.tv_invite_rule)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("每邀请一位好友奖励3天", dialog.findViewById<TextView>(R.id.tv_content).text)
    }
}
