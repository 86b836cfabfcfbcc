package com.pelmelio.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelmelio.ServerTest
import com.pelmelio.floatkite.R
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class TicketTest : ServerTest() {

    private fun openAdd() = Robolectric.buildActivity(TicketAddActivity::class.java).setup().get()

    private fun TicketAddActivity.type(subject: String, message: String) {
        findViewById<EditText>(R.id.et_subject).setText(subject)
        findViewById<EditText>(R.id.et_message).setText(message)
    }

    private fun touch(view: View) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0))

    @Test
    fun submitRefusesAnEmptyFieldThenSendsTheTicket() {
        val activity = openAdd()
        activity.type("无法连接", "")
        activity.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals("请填写主题和问题描述", ShadowToast.getTextOfLatestToast())
        activity.type("无法连接", "所有节点超时")
        activity.findViewById<View>(R.id.tv_submit).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "提交成功" }
        assertEquals("所有节点超时", server.tickets().last().messages()[0].message())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun uploadedImageIsSentWithTheTicket() {
        val activity = openAdd()
        activity.findViewById<View>(R.id.tv_upload).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        val image = Uri.parse("content://media/external/images/1")
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(image, byteArrayOf(1, 2, 3).inputStream())
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(image))
        waitFor { activity.findViewById<View>(R.id.iv_image).visibility == View.VISIBLE }
        activity.type("截图", "见附图")
        activity.findViewById<View>(R.id.tv_submit).performClick()
        waitFor { activity.isFinishing }
        assertEquals(server.url() + "/uploads/1.png", server.tickets().last().imageUrl())
    }

    @Test
    fun touchingTheListHidesTheKeyboardAndTouchingTheInputScrollsToTheEnd() {
        server.stop()
        data.setProperty("ticket.1.messages", (1..40).joinToString("|") { "me:消息$it" })
        server = StubServer.start(0, data)
        ConfigHelper.instance.saveBaseUrl(server.url())
        val intent = Intent(RuntimeEnvironment.getApplication(), TicketMsgActivity::class.java).putExtra("ticket_id", 1)
        val activity = Robolectric.buildActivity(TicketMsgActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.adapter!!.itemCount == 40 }
        val input = activity.findViewById<EditText>(R.id.et_input)
        val keyboard = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        keyboard.showSoftInput(input, 0)
        touch(list)
        assertFalse(shadowOf(keyboard).isSoftInputVisible)
        list.row(0)
        touch(input)
        list.row(39)
        assertEquals(39, (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition())
    }
}
