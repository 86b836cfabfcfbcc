package com.pelmelio.net

import com.pelmelio.utils.GsonUtils
import java.io.IOException
import retrofit2.HttpException

object ApiException {

    /**
     * For an HTTP error the message is the server's error body.
     */
    class RespException(val code: Int, message: String?) : Exception(message) {
        /**
         * The body's message, or the whole message when the body is not an ApiResponse.
         */
        val serverMessage: String?
            get() = try {
                GsonUtils.instance.gson.fromJson(message, ApiResponse::class.java)?.message
            } catch (e: Exception) {
                null
            } ?: message
    }

    fun handleException(e: Throwable): RespException = when (e) {
        is HttpException -> RespException(e.code(), e.response()?.errorBody()?.string() ?: e.message())
        is IOException -> RespException(-1, "网络连接失败")
        else -> RespException(-1, e.message ?: "未知错误")
    }
}
