/*
 * Describes the server API for Retrofit. Each ApiService comes from create for one base URL. Most
 * calls answer in the ApiResponse envelope and go through executeRequest. controlData answers with
 * a bare ApiBean, so it needs executeAnyRequest.
 */
package com.pelmelio.net

import com.pelmelio.helper.UserHelper
import com.pelmelio.mvp.request.ChangePwdRequest
import com.pelmelio.mvp.request.TicketSaveRequest
import com.pelmelio.mvp.request.UserUpdateRequest
import com.pelmelio.mvp.response.ApiBean
import com.pelmelio.mvp.response.ControlBean
import com.pelmelio.mvp.response.TicketBean
import com.pelmelio.mvp.response.VersionBean
import com.pelmelio.utils.GsonUtils
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {

    @GET
    suspend fun controlData(@Url url: String): ApiBean

    /**
     * These paths have no leading slash, so they resolve under the base URL's path.
     */
    @GET("api/v1/guest/comm/control")
    suspend fun control(): ApiResponse<ControlBean>

    @GET("api/v1/guest/comm/version")
    suspend fun version(): ApiResponse<VersionBean>

    @POST("api/v1/user/changePassword")
    suspend fun changePwd(@Body request: ChangePwdRequest): ApiResponse<Boolean>

    @POST("api/v1/user/update")
    suspend fun userUpdate(@Body request: UserUpdateRequest): ApiResponse<Boolean>

    @POST("api/v1/user/ticket/upload")
    suspend fun ticketUpload(@Body image: RequestBody): ApiResponse<String>

    @POST("api/v1/user/ticket/save")
    suspend fun ticketSave(@Body request: TicketSaveRequest): ApiResponse<Int>

    /**
     * The id is sent as the query parameter ?id=.
     */
    @GET("api/v1/user/ticket/fetch")
    suspend fun ticketFetch(@Query("id") id: Int): ApiResponse<TicketBean>

    /**
     * Retrofit rejects base URLs that lack a trailing slash, so one is added. The interceptor
     * reads UserHelper.instance.auth on every request, so a later sign-in changes the header
     * without a new client. Each call builds a new OkHttpClient.
     */
    companion object {
        /**
         * Every request carries the signed-in user's auth value.
         */
        fun create(baseUrl: String): ApiService = Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(OkHttpClient.Builder().addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("Authorization", UserHelper.instance.auth).build())
            }.build())
            .addConverterFactory(GsonConverterFactory.create(GsonUtils.instance.gson))
            .build()
            .create(ApiService::class.java)
    }
}
