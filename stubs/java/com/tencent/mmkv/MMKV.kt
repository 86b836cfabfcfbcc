// Stand-in for Tencent's MMKV (its native library is Android-device only): the calls the app makes,
// over SharedPreferences; Parcelables are marshalled to base64.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64

class MMKV private constructor() {

    companion object {
        private var context: Context? = null
        private val default = MMKV()

        @JvmStatic
        fun initialize(context: Context) {
            this.context = context.applicationContext
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = default
    }

    /**
     * The store of the context last given to initialize().
     */
    private val preferences: SharedPreferences
        get() = (context ?: throw IllegalStateException("You should Call MMKV.initialize() first."))
            .getSharedPreferences("mmkv_default", Context.MODE_PRIVATE)

    fun encode(key: String, value: String?): Boolean = preferences.edit().putString(key, value).commit()

    fun encode(key: String, value: Boolean): Boolean = preferences.edit().putBoolean(key, value).commit()

    fun encode(key: String, value: Parcelable?): Boolean {
        if (value == null) return preferences.edit().remove(key).commit()
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            return encode(key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP))
        } finally {
            parcel.recycle()
        }
    }

    fun decodeString(key: String): String? = preferences.getString(key, null)

    fun decodeString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    fun decodeBool(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    @Suppress("UNCHECKED_CAST")
    fun <T : Parcelable> decodeParcelable(key: String, tClass: Class<T>): T? {
        val bytes = Base64.decode(preferences.getString(key, null) ?: return null, Base64.NO_WRAP)
        val parcel = Parcel.obtain()
        try {
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            val creator = tClass.getField("CREATOR").get(null) as Parcelable.Creator<T>
            return creator.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    fun remove(key: String) {
        preferences.edit().remove(key).commit()
    }
}
