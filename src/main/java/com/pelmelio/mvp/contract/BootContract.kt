package com.pelmelio.mvp.contract

import com.pelmelio.base.BasePresenter
import com.pelmelio.base.BaseView
import com.pelmelio.mvp.response.ControlBean
import com.pelmelio.net.ApiException

/**
 * View receives control data and a login flag, with separate error callbacks that take a nullable
 * ApiException.RespException; the presenter methods take no arguments and return nothing.
 */
interface BootContract {

    interface View : BaseView {

        fun onApiError(e: ApiException.RespException?)

        fun onControl(control: ControlBean?)

        fun onControlError(e: ApiException.RespException?)

        fun onCheckLogin(isLogin: Boolean)

        fun onCheckLoginError(e: ApiException.RespException?)
    }


    abstract class Presenter(view: View) : BasePresenter<View>(view) {

        abstract fun api()

        abstract fun apiLast()

        abstract fun apiSpare()

        abstract fun control()

        abstract fun checkLogin()
    }

}
