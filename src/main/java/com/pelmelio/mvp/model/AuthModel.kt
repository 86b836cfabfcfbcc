/*
 * Holds a nullable expiry value and a nullable domain string.
 */
package com.pelmelio.mvp.model

data class AuthModel(
    val expired: Long?,
    val domain: String?
)
