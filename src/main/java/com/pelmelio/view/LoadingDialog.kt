package com.pelmelio.view

import android.app.Activity
import android.app.Dialog
import android.widget.TextView

/**
 * A small dialog with a message while a request runs.
 */
class LoadingDialog(activity: Activity) : Dialog(activity) {
    private val textView = TextView(activity).apply { setPadding(48, 48, 48, 48) }

    init {
        setContentView(textView)
        setCancelable(false)
    }

    fun show(msg: String?) {
        textView.text = msg ?: "加载中..."
        show()
    }
}
