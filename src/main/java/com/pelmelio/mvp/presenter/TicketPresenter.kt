/*
 * Turns ticket actions into API calls and reports the results or any failure to the ticket view.
 */
package com.pelmelio.mvp.presenter

import com.pelmelio.mvp.contract.TicketContract
import com.pelmelio.mvp.request.TicketSaveRequest
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class TicketPresenter(view: TicketContract.View) : TicketContract.Presenter(view) {

    override fun upload(image: ByteArray) {
        executeRequest(
            request = { apiService.ticketUpload(image.toRequestBody("image/*".toMediaType())) },
            success = { mView?.onUpload(it) },
            fail = { mView?.onTicketError(it) }
        )
    }

    /**
     * The returned Int is dropped. If the answer has no data, onSave is not called at all.
     */
    override fun save(request: TicketSaveRequest) {
        executeRequest(
            request = { apiService.ticketSave(request) },
            success = { mView?.onSave() },
            fail = { mView?.onTicketError(it) }
        )
    }

    override fun fetch(id: Int) {
        executeRequest(
            request = { apiService.ticketFetch(id) },
            success = { mView?.onTicket(it) },
            fail = { mView?.onTicketError(it) }
        )
    }
}
