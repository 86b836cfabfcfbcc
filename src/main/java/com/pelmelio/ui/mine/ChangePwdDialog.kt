/*
 * Dialog with old- and new-password fields whose cancel button dismisses it and whose confirm
 * button hands both texts to a callback set through positive. The confirm button does not close
 * the dialog itself, so the callback receives the dialog and decides whether to dismiss it.
 * Callers usually chain show { positive { ... } }, which shows the dialog first and then runs the
 * setup block on it.
 */
package com.pelmelio.ui.mine

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.pelmelio.base.BaseDialog
import com.pelmelio.base.BasePresenter
import com.pelmelio.floatkite.R
import com.pelmelio.view.MyTextView

class ChangePwdDialog(activity: Activity) :
    BaseDialog<BasePresenter<*>>(activity, R.style.dialog_tips) {
    private var positive: ((ChangePwdDialog, String, String) -> Unit)? = null

    private fun onPositiveClick(view: View) {
        // The callback reads the field texts at click time. If no callback is set, the click does
        // nothing and the dialog stays open.
        positive?.invoke(
            this,
            findViewById<AppCompatEditText>(com.pelmelio.R.id.et_pwd_old).editableText.toString(),
            findViewById<AppCompatEditText>(com.pelmelio.R.id.et_pwd_new).editableText.toString()
        )
    }

    private fun onNegativeClick(view: View) {
        dismiss()
    }

    override fun initView() {
        findViewById<MyTextView>(com.pelmelio.R.id.tv_negative).setOnClickListener(::onNegativeClick)
        findViewById<MyTextView>(com.pelmelio.R.id.tv_positive).setOnClickListener(::onPositiveClick)
    }

    override fun createPresenter(): BasePresenter<*>? = null
    override fun initLayoutId(): Int = R.layout.dialog_change_pwd

    /**
     * The dialog is shown before func runs, so the block configures an already visible dialog,
     * which is safe because the callback is only read on click.
     */
    fun show(func: ChangePwdDialog.() -> Unit): ChangePwdDialog {
        show()
        func()
        return this
    }

    /**
     * 设置positive按钮点击回调
     */
    fun positive(
        click: ((dialog: ChangePwdDialog, oldPwd: String, newPwd: String) -> Unit)? = null
    ): ChangePwdDialog {
        // Passing null, or calling with no argument, clears any earlier callback.
        positive = click
        return this
    }
}
