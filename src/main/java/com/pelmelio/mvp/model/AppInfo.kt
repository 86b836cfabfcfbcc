/*
 * Holds a package name, label, icon drawable and two Long timestamps.
 */
package com.pelmelio.mvp.model

import android.graphics.drawable.Drawable

data class AppInfo(
    val packageName: String,
    val label: String,
    val icon: Drawable,
    val installTime: Long,
    val updateDate: Long
)
