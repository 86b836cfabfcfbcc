/*
 * Shows the messages of one ticket in a list and makes visible the input field that the shared
 * list layout holds. initView sets up the list and its adapter, attaches touch listeners to the
 * list and the input, and asks TicketPresenter.fetch for the ticket named by the ticket_id extra.
 * onTicket puts the subject in the title bar and replaces the adapter's rows with the ticket's
 * messages. The two companion handlers hide the keyboard on list touches and jump to the newest
 * message on input touches; both return false so the view still gets the touch.
 */
package com.pelmelio.ui.mine

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelmelio.base.initTitleBar
import com.pelmelio.floatkite.R
import com.pelmelio.mvp.contract.TicketContract
import com.pelmelio.mvp.presenter.TicketPresenter
import com.pelmelio.mvp.response.TicketBean
import com.pelmelio.net.ApiException

/**
 * One ticket's messages, with an input field below.
 */
class TicketMsgActivity : Hilt_TicketMsgActivity<TicketPresenter>(), TicketContract.View {

    /**
     * Each row reuses the item_text layout: tv_name holds the message text and tv_id its author, 我
     * when is_me is true and 客服 otherwise.
     */
    private val mAdapter = object : BaseQuickAdapter<TicketBean.Message, BaseViewHolder>(R.layout.item_text) {
        override fun convert(holder: BaseViewHolder, item: TicketBean.Message) {
            holder.setText(R.id.tv_name, item.message).setText(R.id.tv_id, if (item.is_me) "我" else "客服")
        }
    }

    override fun initLayoutId(): Int = R.layout.activity_list

    override fun createPresenter(): TicketPresenter = TicketPresenter(this)

    override fun initView() {
        initTitleBar("工单详情")
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        recyclerView.setOnTouchListener(TicketMsgTouchListener(this, 0))
        val input = findViewById<AppCompatEditText>(R.id.et_input)
        input.visibility = View.VISIBLE
        input.setOnTouchListener(TicketMsgTouchListener(this, 1))
        // A missing ticket_id extra fetches ticket 0.
        mPresenter?.fetch(intent.getIntExtra("ticket_id", 0))
    }

    override fun onTicket(ticket: TicketBean) {
        findViewById<com.pelmelio.view.MyTextView>(R.id.tv_title).text = ticket.subject
        // setList replaces every row, so a repeated fetch shows the new thread instead of
        // appending to the old one.
        mAdapter.setList(ticket.message)
    }

    /**
     * A response without a server message shows an empty error text.
     */
    override fun onTicketError(e: ApiException.RespException) = showError(e.serverMessage ?: "")

    companion object {
        /**
         * Touching the list hides the soft keyboard; the touch goes on to the list.
         */
        @JvmStatic
        fun onContentTouch(activity: TicketMsgActivity, view: View, event: MotionEvent): Boolean {
            val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The touched view supplies the window token, and flag 0 hides the keyboard without
            // extra conditions.
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
            return false
        }

        /**
         * Touching the input scrolls the list to the last message; the touch goes on to the input.
         */
        @JvmStatic
        fun onInputTouch(activity: TicketMsgActivity, view: View, event: MotionEvent): Boolean {
            // The guard keeps scrollToPosition from being given -1 when no messages are loaded.
            // With 5 messages, for example, it scrolls to position 4.
            if (activity.mAdapter.itemCount > 0) {
                activity.findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(activity.mAdapter.itemCount - 1)
            }
            return false
        }
    }
}
