package com.pelmelio.ui.mine

import com.pelmelio.base.BasePresenter
import com.pelmelio.base.initTitleBar
import com.pelmelio.floatkite.R

/**
 * Opens with its title bar; the screen's content is not in this part of the app.
 */
class TrafficLogActivity : Hilt_TrafficLogActivity<BasePresenter<*>>() {
    override fun initLayoutId(): Int = R.layout.activity_title

    override fun createPresenter(): BasePresenter<*>? = null

    override fun initView() = initTitleBar("流量明细")
}
