// Replacement for Clash for Android's service settings store, over SharedPreferences.
package com.github.kr328.clash.service.store

import android.content.Context
import com.github.kr328.clash.service.model.AccessControlMode

class ServiceStore(context: Context) {
    private val preferences = context.getSharedPreferences("service", Context.MODE_PRIVATE)

    var accessControlMode: AccessControlMode
        get() = AccessControlMode.valueOf(preferences.getString("access_control_mode", null) ?: AccessControlMode.AcceptAll.name)
        set(value) = preferences.edit().putString("access_control_mode", value.name).apply()

    var accessControlPackages: Set<String>
        get() = preferences.getStringSet("access_control_packages", null)?.toSet() ?: emptySet()
        set(value) = preferences.edit().putStringSet("access_control_packages", value.toSet()).apply()
}
