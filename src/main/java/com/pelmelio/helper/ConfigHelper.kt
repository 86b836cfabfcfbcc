/*
 * Persists app configuration in the default MMKV store under fixed string keys. Getters read the
 * store on every access and save methods write straight back, so nothing is cached in memory;
 * beans go through encode and decodeParcelable.
 */
package com.pelmelio.helper

import com.pelmelio.mvp.response.ApiBean
import com.pelmelio.mvp.response.ControlBean
import com.tencent.mmkv.MMKV

class ConfigHelper private constructor(private val mmkv: MMKV) {

    companion object {
        /**
         * Built lazily under a lock; MMKV must be initialized before first access.
         */
        val instance: ConfigHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ConfigHelper(MMKV.defaultMMKV())
        }
    }

    val baseUrl: String get() = mmkv.decodeString("base_url", "") ?: ""

    /**
     * Null is stored as an empty string.
     */
    fun saveBaseUrl(baseUrl: String?): Boolean = mmkv.encode("base_url", baseUrl ?: "")

    val apiData: ApiBean? get() = mmkv.decodeParcelable("api_data", ApiBean::class.java)

    fun saveApiData(api: ApiBean?) = mmkv.encode("api_data", api)

    val controlData: ControlBean? get() = mmkv.decodeParcelable("control_data", ControlBean::class.java)

    fun saveControlData(control: ControlBean?) = mmkv.encode("control_data", control)

    /**
     * Without a saved app URL, falls back to the current baseUrl, itself empty if unset.
     */
    val appUrl: String? get() = mmkv.decodeString("app_url", baseUrl)

    fun saveAppUrl(appUrl: String?) = mmkv.encode("app_url", appUrl)

    val subUrl: String get() = mmkv.decodeString("sub_url", "") ?: ""

    fun saveSubUrl(subUrl: String?) = mmkv.encode("sub_url", subUrl)

    val controlUrl: String get() = mmkv.decodeString("control_url", "") ?: ""

    fun saveControlUrl(controlUrl: String?) = mmkv.encode("control_url", controlUrl)

    val lastLoggedEmail: String get() = mmkv.decodeString("last_logged_email", "") ?: ""

    fun saveLastLoggedEmail(lastLoggedEmail: String) = mmkv.encode("last_logged_email", lastLoggedEmail)

    /**
     * True until firstStartDone runs.
     */
    val firstStart: Boolean get() = mmkv.decodeBool("first_start", true)

    // Stores false under "first_start" so later starts are no longer treated as the first one
    fun firstStartDone() = mmkv.encode("first_start", false)
}
