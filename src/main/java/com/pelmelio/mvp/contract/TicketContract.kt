/*
 * Defines how the ticket screens and their presenter talk: uploading an image, saving a ticket and
 * fetching one ticket's messages.
 */
package com.pelmelio.mvp.contract

import com.pelmelio.base.BasePresenter
import com.pelmelio.base.BaseView
import com.pelmelio.mvp.request.TicketSaveRequest
import com.pelmelio.mvp.response.TicketBean
import com.pelmelio.net.ApiException

/**
 * Contract between the ticket screens (add a ticket, read its messages) and their presenter.
 */
interface TicketContract {
    interface View : BaseView {
        /**
         * Default bodies let each screen override only the callbacks it uses. onTicketError has no
         * default, so every screen must handle errors.
         */
        fun onUpload(url: String) {}

        fun onSave() {}

        fun onTicket(ticket: TicketBean) {}

        fun onTicketError(e: ApiException.RespException)
    }

    abstract class Presenter(view: View) : BasePresenter<View>(view) {
        abstract fun upload(image: ByteArray)

        abstract fun save(request: TicketSaveRequest)

        abstract fun fetch(id: Int)
    }
}
