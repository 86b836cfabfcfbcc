/*
 * Holds the shapes of the server's answers. The @Parcelize ones can be put into intents and
 * bundles.
 */
package com.pelmelio.mvp.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The control data: API endpoints, each plain http or base64.
 */
@Parcelize
data class ApiBean(val api: List<String>? = null) : Parcelable

/**
 * Every field is nullable, so missing keys in the control answer stay null.
 */
@Parcelize
data class ControlBean(
    val agreements: Agreements? = null,
    val versionUpdateJump: Boolean? = null,
    val versionUpdateForce: Boolean? = null
) : Parcelable {
    @Parcelize
    data class Agreements(
        val show: Boolean? = null,
        val serviceLink: String? = null,
        val privacyLink: String? = null
    ) : Parcelable
}

/**
 * With every parameter defaulted, missing fields keep the empty string and are not left null.
 */
data class VersionBean(val android_version: String = "", val android_download_url: String = "")

class ConfigBean

class NoticeBean

@Parcelize
class InfoBean : Parcelable

@Parcelize
class SubBean : Parcelable

/**
 * is_me marks the messages that the user wrote.
 */
data class TicketBean(val id: Int = 0, val subject: String = "", val message: List<Message> = listOf()) {
    data class Message(val message: String = "", val is_me: Boolean = false)
}
