/*
 * Gives every screen subclass one shared setup and teardown. onCreate registers an optional result
 * launcher, inflates initLayoutId, builds the presenter and hands it this activity, then registers
 * with AppManager, keeps the screen on, and calls initStatusBar and then initView. onDestroy
 * reverses this: it hides the loading dialog, removes the activity from AppManager, unregisters
 * the presenter and launcher, and cancels the coroutine scope. finish runs inside a coroutine, so
 * a suspend operation set through defer completes before the activity closes.
 */
package com.pelmelio.base

import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.os.Bundle
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gyf.immersionbar.ktx.immersionBar
import com.pelmelio.app.AppManager
import com.pelmelio.app.toastError
import com.pelmelio.floatkite.R
import com.pelmelio.helper.UserHelper
import com.pelmelio.ui.login.LoginActivity
import com.pelmelio.utils.stopClashService
import com.pelmelio.view.LoadingDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Base screen that wires a presenter, result launcher, loading dialog and refresh layout;
 * coroutines launched from it run on the main thread and are cancelled when it is destroyed.
 */
abstract class BaseActivity<P : BasePresenter<*>> : AppCompatActivity(), BaseView, CoroutineScope by MainScope() {

    var mPresenter: P? = null
    var mSavedInstanceState: Bundle? = null
    var mRefreshLayout: SwipeRefreshLayout? = null
    private var mLoadingDialog: LoadingDialog? = null

    /**
     * Holds only the last operation passed to defer, so a later call replaces an earlier one; the
     * default does nothing.
     */
    private var defer: suspend () -> Unit = {}

    /**
     * Once set it is never cleared, so further finish calls or back presses are ignored while the
     * deferred operation is suspended.
     */
    private var deferRunning = false

    // Runs the deferred operation first; the activity is finished even if it fails.
    override fun finish() {
        if (deferRunning) return
        deferRunning = true
        launch {
            try {
                defer()
            } finally {
                // NonCancellable lets super.finish still run when the scope is already cancelled
                // or when defer throws a CancellationException.
                withContext(NonCancellable) {
                    super.finish()
                }
            }
        }
    }

    fun defer(operation: suspend () -> Unit) {
        defer = operation
    }

    var mLauncher: ActivityResultLauncher<Intent>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSavedInstanceState = savedInstanceState
        // Result launchers must be registered before the activity starts, which is why this
        // happens in onCreate; when the hook returns null, mLauncher stays null.
        initActivityResultCallback()?.let {
            mLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), it)
        }
        setContentView(initLayoutId())
        // createPresenter may return null, and every presenter call in this class uses ?., so
        // screens without a presenter work.
        mPresenter = createPresenter()
        mPresenter?.setMContext(this)
        AppManager.addActivity(this)
        window.setFlags(FLAG_KEEP_SCREEN_ON, FLAG_KEEP_SCREEN_ON)
        initStatusBar()
        initView()
    }

    open fun initStatusBar() {
        immersionBar {
            H()
            t()
            u()
        }
    }

    open fun initActivityResultCallback(): ActivityResultCallback<ActivityResult>? {
        return null
    }

    /**
     * Returns null and launches nothing when initActivityResultCallback was not overridden.
     */
    fun startActivityCallback(intent: Intent) = mLauncher?.launch(intent)

    abstract fun initLayoutId(): Int

    abstract fun initView()

    override fun onDestroy() {
        this.dismissLoading()
        AppManager.finishActivity(this)
        mPresenter?.unregister()
        mLauncher?.unregister()
        // Cancelling the MainScope also stops a finish coroutine that is still waiting on defer.
        cancel()
        super.onDestroy()
    }

    abstract fun createPresenter(): P?

    fun initRefreshLayout(refreshLayout: SwipeRefreshLayout) {
        refreshLayout.setColorSchemeResources(R.color.purple_700, R.color.purple_200, R.color.purple_500)
        // A pull goes to the presenter, and refreshFinish must be called afterwards to stop the
        // spinner.
        refreshLayout.setOnRefreshListener { mPresenter?.onRefresh() }
        this.mRefreshLayout = refreshLayout
    }

    override fun showError(msg: String) {
        msg.toastError()
    }

    override fun showLoading(msg: String?) {
        // The dialog is created on first use and then reused by every later showLoading call.
        if (mLoadingDialog == null) mLoadingDialog = LoadingDialog(this)
        mLoadingDialog?.show(msg)
    }

    override fun dismissLoading() {
        mLoadingDialog?.dismiss()
    }

    override fun refreshFinish() {
        mRefreshLayout?.let {
            if (it.isRefreshing) it.isRefreshing = false
        }
    }

    override fun onLoadMoreComplete() {}

    override fun onLoadMoreFail() {}

    override fun onLoadMoreEnd() {}

    override fun toLogin(msg: String?) {
        // Logout always runs, but everything after it uses the top activity of the stack, which
        // need not be this one, and is skipped when the stack is empty.
        UserHelper.instance.logout()
        AppManager.getStackTopActivity()?.let { activity ->
            stopClashService(activity)
            msg?.let { showError(msg) }
            // Skips when the login screen is already on top.
            if (activity.javaClass.name == LoginActivity::class.java.name) return
            val intent = Intent(activity, LoginActivity::class.java)
                .putExtras(bundleOf())
            // NEW_TASK with CLEAR_TASK removes every activity in the task, so the login screen is
            // left as the only one.
            intent.flags = FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
        }
    }

    /**
     * Routing back presses through finish makes the deferred operation run on back navigation too.
     */
    override fun onBackPressed() {
        finish()
    }

}
