/*
 * Holds small helpers on top of the App instance: toasts, string lookup, opening a URL, version
 * comparison and a text empty view for list adapters.
 */
package com.pelmelio.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Null or empty text shows nothing. It uses App.instance, so it only works after App.onCreate has
 * run.
 */
private fun String?.toast() {
    if (!isNullOrEmpty()) Toast.makeText(App.instance, this, Toast.LENGTH_SHORT).show()
}

fun String?.toastError() = toast()

fun String?.toastSuccess() = toast()

fun String?.toastWarning() = toast()

fun Int.getAsString(): String = App.instance.getString(this)

fun Context.openBrowserUrl(url: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

/**
 * True when this version is newer than the app's, compared number by number ("1.10" > "1.9").
 */
fun String.compareVersion(current: String = "1.3.1"): Boolean {
    // Parts that are not numbers count as 0, and missing parts also count as 0. So "1.3" against
    // "1.3.0" gives false. For "1.10" against "1.9", 10 − 9 > 0 gives true.
    val new = split(".").map { it.toIntOrNull() ?: 0 }
    val old = current.split(".").map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(new.size, old.size)) {
        val diff = new.getOrElse(i) { 0 } - old.getOrElse(i) { 0 }
        if (diff != 0) return diff > 0
    }
    return false
}

fun BaseQuickAdapter<*, *>.setEmptyView(text: String) {
    setEmptyView(TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        // Padding is in pixels, not dp.
        setPadding(0, 48, 0, 48)
    })
}
