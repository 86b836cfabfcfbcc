package com.pelmelio.mvp.request

class ChangePwdRequest {
    var old_password: String? = null
    var new_password: String? = null
}

/**
 * Only the field that is set is sent.
 */
class UserUpdateRequest {
    var remind_expire: Int? = null
    var remind_traffic: Int? = null
}

class QuickLoginRequest

data class TicketSaveRequest(val subject: String, val message: String, val image_url: String?)
