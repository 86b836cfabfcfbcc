/*
 * Turns settings actions into API calls. Each call passes through executeRequest, so 401 and 403
 * answers go to the view's toLogin and not to the error callbacks.
 */
package com.pelmelio.mvp.presenter

import android.widget.CompoundButton
import com.pelmelio.mvp.contract.SettingContract
import com.pelmelio.mvp.request.ChangePwdRequest
import com.pelmelio.mvp.request.UserUpdateRequest
import com.pelmelio.ui.mine.ChangePwdDialog

class SettingPresenter(view: SettingContract.View) : SettingContract.Presenter(view) {

    /**
     * success passes the server's Boolean. An answer without data is reported as false through
     * complete.
     */
    override fun changePwd(request: ChangePwdRequest, dialog: ChangePwdDialog) {
        executeRequest(
            request = { apiService.changePwd(request) },
            success = { mView?.onChangePwd(it, dialog) },
            complete = { mView?.onChangePwd(false, dialog) },
            fail = { mView?.onChangePwdError(it) }
        )
    }

    override fun userUpdate(request: UserUpdateRequest, cb: CompoundButton?, isChecked: Boolean) {
        executeRequest(
            request = { apiService.userUpdate(request) },
            success = { mView?.onUserUpdate(it, cb, isChecked) },
            complete = { mView?.onUserUpdate(false, cb, isChecked) },
            fail = { mView?.onUserUpdateError(it, cb, isChecked) }
        )
    }

    /**
     * No complete is given, so an answer without data reaches neither onVersion nor
     * onVersionError.
     */
    override fun version() {
        executeRequest(
            request = { apiService.version() },
            success = { mView?.onVersion(it) },
            fail = { mView?.onVersionError(it) }
        )
    }
}
