package com.pelmelio.net

/**
 * The server's answer: data on success, message and per-field errors otherwise.
 */
data class ApiResponse<T>(
    val data: T? = null,
    val message: String? = null,
    val errors: Errors? = null
) {
    data class Errors(
        val email: List<String>? = null,
        val password: List<String>? = null,
        val old_password: List<String>? = null,
        val new_password: List<String>? = null
    )
}
