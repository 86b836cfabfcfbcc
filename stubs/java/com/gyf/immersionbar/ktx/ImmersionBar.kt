// Stand-in for ImmersionBar's Kotlin extension: runs the block on a builder.
package com.gyf.immersionbar.ktx

import android.app.Activity
import com.gyf.immersionbar.ImmersionBar

fun Activity.immersionBar(block: ImmersionBar.() -> Unit) {
    ImmersionBar.with(this, false).block()
}
