/*
 * Defines how the settings screen and its presenter talk. Each request has a result callback and
 * an error callback, and the caller's switch or dialog travels through both.
 */
package com.pelmelio.mvp.contract

import android.widget.CompoundButton
import com.pelmelio.base.BasePresenter
import com.pelmelio.base.BaseView
import com.pelmelio.mvp.request.ChangePwdRequest
import com.pelmelio.mvp.request.UserUpdateRequest
import com.pelmelio.mvp.response.VersionBean
import com.pelmelio.net.ApiException
import com.pelmelio.ui.mine.ChangePwdDialog

/**
 * Contract between the settings screen and its presenter.
 */
interface SettingContract {
    interface View : BaseView {
        /**
         * success is false when the server answered without data. cb and isChecked come back
         * unchanged so the view can set the switch again.
         */
        fun onUserUpdate(success: Boolean, cb: CompoundButton?, isChecked: Boolean)

        fun onUserUpdateError(e: ApiException.RespException, cb: CompoundButton?, isChecked: Boolean)

        /**
         * The dialog that started the change comes back with the result, so the view acts on that
         * same dialog.
         */
        fun onChangePwd(success: Boolean, dialog: ChangePwdDialog)

        fun onChangePwdError(e: ApiException.RespException)

        fun onVersion(bean: VersionBean)

        fun onVersionError(e: ApiException.RespException)
    }

    /**
     * Requests run in the presenter's main-thread scope. Results only reach the view while mView
     * is set.
     */
    abstract class Presenter(view: View) : BasePresenter<View>(view) {
        abstract fun changePwd(request: ChangePwdRequest, dialog: ChangePwdDialog)

        /**
         * isChecked is the state the switch goes back to when the update fails.
         */
        abstract fun userUpdate(request: UserUpdateRequest, cb: CompoundButton?, isChecked: Boolean)

        abstract fun version()
    }
}
