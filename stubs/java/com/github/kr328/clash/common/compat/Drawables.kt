// Stand-in for Clash for Android's drawable helper: an adaptive icon's foreground layer, otherwise the
// drawable itself.
package com.github.kr328.clash.common.compat

import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable

fun Drawable.foreground(): Drawable = (this as? AdaptiveIconDrawable)?.foreground ?: this
