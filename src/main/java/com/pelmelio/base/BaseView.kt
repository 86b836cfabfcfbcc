package com.pelmelio.base

/**
 * What every screen offers its presenter.
 */
interface BaseView {
    fun showError(msg: String)

    fun showLoading(msg: String? = null)

    fun dismissLoading()

    fun refreshFinish()

    fun onLoadMoreComplete()

    fun onLoadMoreFail()

    fun onLoadMoreEnd()

    /**
     * Called when the server answers that the user is no longer signed in.
     */
    fun toLogin(msg: String?)
}
