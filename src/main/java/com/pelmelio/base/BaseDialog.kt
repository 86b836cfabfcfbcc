/*
 * Gives dialogs the same presenter-backed view behaviour as the activity base, keeping the owning
 * Activity for the presenter context and the loading dialog. onCreate applies the constructor's
 * cancel flag to both back-press and outside-touch cancelling, inflates initLayoutId, creates the
 * presenter with the activity as context, and then calls initView. onDetachedFromWindow hides the
 * loading dialog and unregisters the presenter. show and dismiss check isShowing, so repeated
 * calls do nothing.
 */
package com.pelmelio.base

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelmelio.app.AppManager
import com.pelmelio.app.toastError
import com.pelmelio.floatkite.R
import com.pelmelio.helper.UserHelper
import com.pelmelio.ui.login.LoginActivity
import com.pelmelio.utils.stopClashService
import com.pelmelio.view.LoadingDialog

abstract class BaseDialog<P : BasePresenter<*>> : Dialog, BaseView {

    var mPresenter: P? = null
    var mSavedInstanceState: Bundle? = null
    var mRefreshLayout: SwipeRefreshLayout? = null
    val mActivity: Activity
    val mFullscreen: Boolean
    val mCancelable: Boolean

    private var mLoadingDialog: LoadingDialog? = null

    /**
     * With the defaults, the dialog uses R.style.dialog_base and cannot be cancelled by back press
     * or an outside touch.
     */
    constructor(
        mActivity: Activity,
        themeId: Int = R.style.dialog_base,
        mFullscreen: Boolean = true,
        mCancelable: Boolean = false
    ) : super(mActivity, themeId) {
        this.mActivity = mActivity
        this.mFullscreen = mFullscreen
        this.mCancelable = mCancelable
    }

    fun initRefreshLayout(refreshLayout: SwipeRefreshLayout) {
        refreshLayout.setColorSchemeResources(R.color.purple_700, R.color.purple_200, R.color.purple_500)
        refreshLayout.setOnRefreshListener { mPresenter?.onRefresh() }
        this.mRefreshLayout = refreshLayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(mCancelable)
        setCanceledOnTouchOutside(mCancelable)
        this.mSavedInstanceState = savedInstanceState
        val layoutId = initLayoutId()
        setContentView(layoutId)
        this.mPresenter = createPresenter()
        // The presenter receives the activity, not the dialog's own context.
        mPresenter?.setMContext(mActivity)
        initView()
    }

    abstract fun initLayoutId(): Int

    abstract fun createPresenter(): P?

    abstract fun initView()

    /**
     * This runs whenever the dialog's window is removed, for example after dismiss, while the
     * presenter is created only in onCreate.
     */
    override fun onDetachedFromWindow() {
        this.dismissLoading()
        mPresenter?.unregister()
        super.onDetachedFromWindow()
    }

    override fun showError(msg: String) {
        msg.toastError()
    }

    override fun showLoading(msg: String?) {
        // Created once on first use and built on mActivity, not on the dialog.
        if (mLoadingDialog == null) mLoadingDialog = LoadingDialog(mActivity)
        mLoadingDialog?.show(msg)
    }

    override fun dismissLoading() {
        mLoadingDialog?.dismiss()
    }

    override fun refreshFinish() {
        mRefreshLayout?.let {
            if (it.isRefreshing) {
                it.isRefreshing = false
            }
        }
    }

    override fun onLoadMoreComplete() {}

    override fun onLoadMoreFail() {}

    override fun onLoadMoreEnd() {}

    override fun toLogin(msg: String?) {
        UserHelper.instance.logout()
        // Unlike the activity version, this starts LoginActivity even when it is already on top.
        AppManager.getStackTopActivity()?.let { activity ->
            stopClashService(activity)
            msg?.let { showError(msg) }
            val intent = Intent(activity, LoginActivity::class.java)
                .putExtras(bundleOf())
            // These flags clear the whole task, so the login screen becomes its only activity.
            intent.flags = FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
        }
    }

    override fun show() {
        // Calling show on a dialog that is already visible does nothing.
        if (!isShowing) super.show()
    }

    override fun dismiss() {
        // Calling dismiss on a hidden dialog returns without reaching super.dismiss.
        if (isShowing) super.dismiss()
    }
}
