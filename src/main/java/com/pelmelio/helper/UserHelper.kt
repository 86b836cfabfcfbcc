/*
 * Keeps user credentials and profile data in the default MMKV store: an auth string, a token, an
 * admin flag and parcelable info and sub beans, each read fresh from the store and written by its
 * save method.
 */
package com.pelmelio.helper

import com.pelmelio.mvp.response.InfoBean
import com.pelmelio.mvp.response.SubBean
import com.tencent.mmkv.MMKV

class UserHelper private constructor(private val mmkv: MMKV) {

    companion object {
        val instance: UserHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            UserHelper(MMKV.defaultMMKV())
        }
    }

    /**
     * Clears auth, token, admin flag and sub; the info entry is kept.
     */
    fun logout() {
        mmkv.remove("auth_data")
        mmkv.remove("token")
        mmkv.remove("is_admin")
        mmkv.remove("sub")
    }

    /**
     * Reads as an empty string when nothing is stored.
     */
    val auth: String get() = mmkv.decodeString("auth_data") ?: ""

    fun saveAuth(auth: String?) = mmkv.encode("auth_data", auth)

    val token: String get() = mmkv.decodeString("token") ?: ""

    fun saveToken(token: String?) = mmkv.encode("token", token)

    val admin: Boolean get() = mmkv.decodeBool("is_admin", false)

    fun saveAdmin(isAdmin: Boolean) = mmkv.encode("is_admin", isAdmin)

    val info: InfoBean? get() = mmkv.decodeParcelable("info", InfoBean::class.java)

    fun saveInfo(info: InfoBean?) = mmkv.encode("info", info)

    val sub: SubBean? get() = mmkv.decodeParcelable("sub", SubBean::class.java)

    fun saveSub(sub: SubBean?) = mmkv.encode("sub", sub)
}
