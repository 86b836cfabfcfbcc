/*
 * Parcelable wrapper around a mutable list of ListBean entries, empty by default.
 */
package com.pelmelio.mvp.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ProductModel(
    val list: MutableList<ListBean> = mutableListOf()
) : Parcelable {
    /**
     * Every field has a default; pe defaults to true, the rest empty or false.
     */
    @Parcelize
    data class ListBean(
        val id: String = "",
        val url: String = "",
        val spa: String = "",
        val las: String = "",
        val xb: Boolean = false,
        val pe: Boolean = true
    ) : Parcelable
}
