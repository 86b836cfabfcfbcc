/*
 * Small shared helpers: one lazily built Gson instance, the current time, decoding Base64 text,
 * and wrappers that stop or run code against the Clash core.
 */
package com.pelmelio.utils

import android.content.Context
import android.util.Base64
import com.github.kr328.clash.core.Clash
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GsonUtils private constructor() {
    val gson = Gson()

    companion object {
        // Built on first access; by lazy is synchronized by default, so every thread gets the same
        // instance.
        val instance: GsonUtils by lazy { GsonUtils() }
    }
}

object DateUtils {
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}

/**
 * The decoded bytes become text in the platform's default charset.
 */
fun base64DecodeToString(text: String): String = String(Base64.decode(text, Base64.DEFAULT))

fun stopClashService(context: Context) {
    Clash.stop()
}

/**
 * Runs the block off the main thread against the Clash service.
 */
suspend fun <T> withClash(block: suspend Clash.() -> T): T = withContext(Dispatchers.IO) { Clash.block() }
