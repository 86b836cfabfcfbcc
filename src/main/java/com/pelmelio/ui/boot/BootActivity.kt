/*
 * Runs the launch sequence. initView asks the presenter for the API. Saving the control data leads
 * to checkLogin, and the login answer opens the settings screen or the login screen. Each step's
 * error shows the server message.
 */
package com.pelmelio.ui.boot

import android.content.Intent
import com.pelmelio.base.BaseActivity
import com.pelmelio.floatkite.R
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.mvp.contract.BootContract
import com.pelmelio.mvp.presenter.BootPresenter
import com.pelmelio.mvp.response.ControlBean
import com.pelmelio.net.ApiException
import com.pelmelio.ui.login.LoginActivity
import com.pelmelio.ui.mine.SettingActivity

/**
 * The launcher: finds the API, loads the control config and sends the user on.
 */
class BootActivity : BaseActivity<BootPresenter>(), BootContract.View {

    override fun initLayoutId(): Int = R.layout.activity_boot

    override fun createPresenter(): BootPresenter = BootPresenter(this)

    override fun initView() {
        mPresenter?.api()
    }

    /**
     * A null exception or message shows an empty error text.
     */
    override fun onApiError(e: ApiException.RespException?) = showError(e?.serverMessage ?: "")

    /**
     * A null control skips the save, but the login check still runs.
     */
    override fun onControl(control: ControlBean?) {
        control?.let { ConfigHelper.instance.saveControlData(it) }
        mPresenter?.checkLogin()
    }

    override fun onControlError(e: ApiException.RespException?) = showError(e?.serverMessage ?: "")

    override fun onCheckLogin(isLogin: Boolean) {
        startActivity(Intent(this, if (isLogin) SettingActivity::class.java else LoginActivity::class.java))
        // Finishing means Back from the next screen does not return here.
        finish()
    }

    override fun onCheckLoginError(e: ApiException.RespException?) = showError(e?.serverMessage ?: "")
}
