package com.pelmelio.view

import android.app.Activity
import android.view.View
import com.pelmelio.base.BaseDialog
import com.pelmelio.base.BasePresenter
import com.pelmelio.floatkite.R

/**
 * A message dialog with a title, content and up to two buttons.
 */
class TipsDialog(activity: Activity) : BaseDialog<BasePresenter<*>>(activity, R.style.dialog_tips) {

    override fun initLayoutId(): Int = R.layout.dialog_tips

    override fun createPresenter(): BasePresenter<*>? = null

    override fun initView() {
        negative()
        positive()
    }

    /**
     * The dialog is shown before func runs, so func can reach its views.
     */
    fun show(func: TipsDialog.() -> Unit): TipsDialog {
        show()
        func()
        return this
    }

    fun title(title: String) {
        findViewById<MyTextView>(R.id.tv_title).text = title
    }

    fun content(content: String) {
        findViewById<MyTextView>(R.id.tv_content).text = content
    }

    /**
     * dismiss says whether tapping the button also closes the dialog.
     */
    fun positive(text: String = "确定", dismiss: Boolean = true, action: (() -> Unit)? = null) =
        button(R.id.tv_positive, text, dismiss, action)

    fun negative(text: String = "取消", action: (() -> Unit)? = null) = button(R.id.tv_negative, text, true, action)

    fun hidePositive() {
        findViewById<MyTextView>(R.id.tv_positive).visibility = View.GONE
    }

    fun hideNegative() {
        findViewById<MyTextView>(R.id.tv_negative).visibility = View.GONE
    }

    private fun button(id: Int, text: String, dismiss: Boolean, action: (() -> Unit)?) {
        findViewById<MyTextView>(id).apply {
            this.text = text
            visibility = View.VISIBLE
            setOnClickListener {
                action?.invoke()
                if (dismiss) dismiss()
            }
        }
    }
}
