/*
 * Reads and writes the access-control list's sort and filter settings straight from preferences on
 * each access. Nothing is cached.
 */
package com.pelmelio.store

import android.content.Context
import com.pelmelio.mvp.model.AppInfoSort

/**
 * The access-control list's view settings, kept in shared preferences.
 */
class UiStore(context: Context) {
    /**
     * The private preferences file is named "ui". Writes use apply(), so they reach disk in the
     * background.
     */
    private val preferences = context.getSharedPreferences("ui", Context.MODE_PRIVATE)

    /**
     * True leaves system apps out of the list.
     */
    var accessControlSystemApp: Boolean
        get() = preferences.getBoolean("access_control_system_app", true)
        set(value) = preferences.edit().putBoolean("access_control_system_app", value).apply()

    /**
     * When true, the list order is reversed; the default is false.
     */
    var accessControlReverse: Boolean
        get() = preferences.getBoolean("access_control_reverse", false)
        set(value) = preferences.edit().putBoolean("access_control_reverse", value).apply()

    /**
     * Stores the enum constant's name. A missing value means Label. A stored name that matches no
     * constant makes valueOf throw.
     */
    var accessControlSort: AppInfoSort
        get() = AppInfoSort.valueOf(preferences.getString("access_control_sort", null) ?: AppInfoSort.Label.name)
        set(value) = preferences.edit().putString("access_control_sort", value.name).apply()
}
