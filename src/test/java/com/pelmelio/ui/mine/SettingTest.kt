/*
 * Drives SettingActivity against the stub server. open() stops Clash, saves a ControlBean whose
 * agreement and version flags shape the screen, and passes a Telegram group link as an extra. The
 * tests cover the access-control mode dialog and the packages row, both refused while
 * Clash.running is true, and password changes checked locally and then by the server. They also
 * cover reminder switches saved on the server and reset on failure, the version check and update
 * dialogs, browser links, an admin-only long-press dialog, and a stale sign-in that forces a
 * logout.
 */
package com.pelmelio.ui.mine

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.service.model.AccessControlMode
import com.github.kr328.clash.service.store.ServiceStore
import com.pelmelio.ServerTest
import com.pelmelio.app.ENV
import com.pelmelio.floatkite.R
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.helper.UserHelper
import com.pelmelio.mvp.response.ControlBean
import com.pelmelio.ui.login.LoginActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SettingTest : ServerTest() {

    /**
     * nextStartedActivity removes what it returns, so each read sees only activities started since
     * the previous read, and null when there are none.
     */
    private val started get() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * The default gives a service agreement link, an empty third value and both version flags
     * false; under it the agreement test expects the privacy row to be hidden.
     */
    private fun open(control: ControlBean = ControlBean(ControlBean.Agreements(true, "https://s.example", ""), false, false)): SettingActivity {
        // Stopping Clash first clears a running state that an earlier test may have set.
        Clash.stop()
        ConfigHelper.instance.saveControlData(control)
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingActivity::class.java)
            .putExtra("tg_group", "https://t.me/floatkite")
        return Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
    }

    private fun SettingActivity.click(id: Int) = findViewById<View>(id).performClick()

    private fun waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun accessControlModeIsPickedAndSavedButRefusedWhileClashRuns() {
        val activity = open()
        // The packages row stays hidden until the chosen mode accepts only selected apps.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_access_control_packages).visibility)
        activity.click(R.id.ll_access_control_mode)
        // Item 1 of the mode list maps to AcceptSelected, which is stored in ServiceStore and
        // shown as its label.
        ShadowAlertDialog.getLatestAlertDialog().listView.performItemClick(null, 1, 1)
        assertEquals(AccessControlMode.AcceptSelected, ServiceStore(activity).accessControlMode)
        assertEquals("仅允许已选择的应用", activity.findViewById<TextView>(R.id.tv_access_control_mode).text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_access_control_packages).visibility)
        Clash.running = true
        activity.click(R.id.ll_access_control_mode)
        assertEquals("请先断开连接后再设置", ShadowToast.getTextOfLatestToast())
        // A refusal opens no new dialog, so the latest one is still the earlier dialog, which has
        // already closed.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun packagesRowOpensAccessControlUnlessClashRuns() {
        val activity = open()
        activity.click(R.id.tv_access_control_packages)
        assertEquals(AccessControlActivity::class.java.name, started.component?.className)
        Clash.running = true
        activity.click(R.id.tv_access_control_packages)
        // null proves the refused click started nothing, because the earlier start was already
        // taken by the previous read.
        assertNull(started)
        assertEquals("请先断开连接后再设置", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun changePasswordChecksLengthsThenTheServer() {
        open().click(R.id.tv_change_pwd)
        val dialog = ShadowDialog.getLatestDialog()
        fun submit(old: String, new: String) {
            dialog.findViewById<TextView>(R.id.et_pwd_old).text = old
            dialog.findViewById<TextView>(R.id.et_pwd_new).text = new
            dialog.findViewById<View>(R.id.tv_positive).performClick()
        }
        // Lengths are checked before any request: the five-character old password fails first,
        // then the five-character new one, and only the third pair reaches the server.
        submit("short", "newpassword1")
        assertEquals("旧密码位数不正确", ShadowToast.getTextOfLatestToast())
        submit("oldpassword1", "short")
        assertEquals("新密码至少8位字符", ShadowToast.getTextOfLatestToast())
        submit("wrongpassword", "newpassword1")
        waitForToast("旧密码错误")
        // A rejection from the server keeps the dialog open for another try.
        assertTrue(dialog.isShowing)
        submit("oldpassword1", "newpassword1")
        waitForToast("修改成功")
        assertFalse(dialog.isShowing)
        // The stub now holds the new password.
        assertEquals("newpassword1", server.password())
    }

    @Test
    fun reminderSwitchIsSavedAndPutBackOnFailure() {
        val activity = open()
        activity.findViewById<SwitchCompat>(R.id.switch_expired).isChecked = true
        // Turning on the expiry reminder is expected to reach the server as remind_expire set to
        // 1.
        waitFor { server.reminders()["remind_expire"] == 1 }
        // With the server stopped, the next toggle fails at the network level, and the switch is
        // put back to off.
        server.stop()
        val traffic = activity.findViewById<SwitchCompat>(R.id.switch_traffic)
        traffic.isChecked = true
        waitForToast("网络连接失败")
        assertFalse(traffic.isChecked)
    }

    @Test
    fun versionUpToDateOrDownloadedThroughTheUpdateDialog() {
        // The stub reports 1.3.1 here, which counts as no newer than the app.
        data.setProperty("version.android", "1.3.1")
        val activity = open()
        activity.click(R.id.ll_version)
        waitForToast("已是最新版本")
        // 1.10.0 counts as newer. The pair passes only if the numeric parts are compared, because
        // as plain text "1.10.0" sorts before "1.3.1".
        data.setProperty("version.android", "1.10.0")
        activity.click(R.id.ll_version)
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("发现新版本", shadowOf(dialog).title)
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button downloads into the update cache folder; the wait ends when exactly
        // one file there has the expected length.
        waitFor { File(ENV.APP.UPDATE_APK_CACHE_FOLDER).listFiles()?.singleOrNull()?.length() == 4608L }
    }

    @Test
    fun versionJumpOpensTheDownloadPageWithoutNegativeWhenForced() {
        // With both the jump and force flags set, the update prompt is a TipsDialog with its
        // negative button hidden, and the positive button opens the stub's APK URL.
        val activity = open(ControlBean(null, versionUpdateJump = true, versionUpdateForce = true))
        activity.click(R.id.ll_version)
        waitFor { ShadowDialog.getLatestDialog() is com.pelmelio.view.TipsDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_negative).visibility)
        dialog.findViewById<View>(R.id.tv_positive).performClick()
        assertEquals(server.url() + "/download/floatkite.apk", started.dataString)
    }

    @Test
    fun tgGroupAndAgreementRowsOpenTheBrowser() {
        val activity = open()
        activity.click(R.id.sl_tg_group)
        assertEquals("https://t.me/floatkite", started.dataString)
        activity.click(R.id.tv_agreement_service)
        assertEquals("https://s.example", started.dataString)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_agreement_privacy).visibility)
        // A ControlBean without agreements hides the service row as well.
        assertEquals(View.GONE, open(ControlBean()).findViewById<View>(R.id.tv_agreement_service).visibility)
    }

    @Test
    fun buildTimeLongPressShowsAuthorizationToAdminsOnly() {
        val activity = open()
        activity.findViewById<View>(R.id.ll_build_time).performLongClick()
        // A non-admin's long press opens no dialog at all.
        assertNull(ShadowDialog.getLatestDialog())
        UserHelper.instance.saveAdmin(true)
        // The saved control URL is the spare one, so the dialog marks the spare as activated.
        ConfigHelper.instance.saveControlUrl(ENV.API.CONTROL_SPARE_URL + ENV.API.CONTROL_SPARE_SUFFIX)
        activity.findViewById<View>(R.id.ll_build_time).performLongClick()
        val content = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text.toString()
        assertTrue(content.contains("API Domain：\n${server.url()}"))
        assertTrue(content.contains("API Spare (Activated)"))
    }

    @Test
    fun staleAuthLogsOutStopsClashAndOpensLoginOnAClearedTask() {
        val activity = open()
        // The stale token makes the next server call fail as signed out, and toggling the switch
        // below makes that call.
        UserHelper.instance.saveAuth("stale")
        Clash.running = true
        activity.findViewById<SwitchCompat>(R.id.switch_expired).isChecked = true
        waitForToast("未登录或登录已过期")
        val login = started
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        // Login starts on a new, cleared task, so no earlier screen stays on the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
        assertEquals("", UserHelper.instance.auth)
        assertFalse(Clash.running)
    }
}
