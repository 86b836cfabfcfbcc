package com.pelmelio.ui.home

import com.pelmelio.base.BasePresenter
import com.pelmelio.base.initTitleBar
import com.pelmelio.floatkite.R

/**
 * Opens with its title bar; the screen's content is not in this part of the app.
 */
class NoticeActivity : Hilt_NoticeActivity<BasePresenter<*>>() {
    override fun initLayoutId(): Int = R.layout.activity_title

    override fun createPresenter(): BasePresenter<*>? = null

    override fun initView() = initTitleBar("公告")
}
