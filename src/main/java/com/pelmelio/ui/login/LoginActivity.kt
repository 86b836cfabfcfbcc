package com.pelmelio.ui.login

import com.pelmelio.base.BaseActivity
import com.pelmelio.base.BasePresenter
import com.pelmelio.base.initTitleBar
import com.pelmelio.floatkite.R

/**
 * The login screen; signing in is not in this part of the app.
 */
class LoginActivity : BaseActivity<BasePresenter<*>>() {
    override fun initLayoutId(): Int = R.layout.activity_title

    override fun createPresenter(): BasePresenter<*>? = null

    override fun initView() = initTitleBar("登录")
}
