/*
 * Sets up the app's network base. It fetches control data from a primary service, and falls back
 * to a spare and then a last service when one fails and the next URL is configured. The stored
 * answer lists API endpoints, which asyncRequest races on one shared OkHttp client. The first
 * endpoint that returns config data becomes the saved base URL and triggers control(), whose
 * result goes to the view. If no endpoint is accepted, the view gets an API error instead.
 */
package com.pelmelio.mvp.presenter

import com.google.gson.reflect.TypeToken
import com.pelmelio.app.ENV
import com.pelmelio.app.getAsString
import com.pelmelio.floatkite.R
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.helper.UserHelper
import com.pelmelio.mvp.contract.BootContract
import com.pelmelio.mvp.response.ConfigBean
import com.pelmelio.net.ApiException
import com.pelmelio.net.ApiResponse
import com.pelmelio.utils.GsonUtils
import com.pelmelio.utils.base64DecodeToString
import java.io.IOException
import java.util.ArrayList
import java.util.NoSuchElementException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import p3.d_2.a as d

class BootPresenter(view: BootContract.View) : BootContract.Presenter(view) {

    /**
     * This path is appended to each endpoint to form the config request. It is removed from
     * request URLs both in the latency message and when the accepted base URL is saved.
     */
    val requestPath = "/api/v1/guest/comm/config"

    /**
     * The client is built lazily and shared by all race calls. The interceptor times chain.proceed
     * and passes the URL, minus requestPath, and the elapsed milliseconds to d. For example,
     * 1,500,000 ns gives 1ms, because the division truncates.
     */
    internal val client: OkHttpClient by lazy {
        OkHttpClient.Builder().addInterceptor(Interceptor { chain ->
            val request: Request = chain.request()
            val t1 = System.nanoTime()
            val response: Response = chain.proceed(request)
            val t2 = System.nanoTime()
            val responseTime = t2 - t1
            d("API地址:${chain.request().url.toString().replace(requestPath, "")},延迟:${responseTime / 1000000}ms")
            return@Interceptor response
        }).build()
    }

    private fun asyncRequest(urls: List<String>) {
        // Blank entries are dropped, so the latch counts only requests actually sent. If none are
        // left, the view gets the error and nothing is enqueued.
        val nonEmptyUrls = urls.filter { it.isNotEmpty() }
        if (nonEmptyUrls.isEmpty()) {
            requestApiErrorTips()
            return
        }
        CoroutineScope(Dispatchers.Main).launch(coroutineContext) {
            try {
                withContext(Dispatchers.IO) {
                    // Race all endpoints; the first valid response wins and cancels the others
                    val countDownLatch = CountDownLatch(nonEmptyUrls.size)
                    val done = Ref.BooleanRef()
                    val calls = ArrayList<Call>()
                    nonEmptyUrls.forEach { apiUrl ->
                        val url = if (!apiUrl.startsWith("http")) {
                            base64DecodeToString(apiUrl).trim()
                        } else {
                            apiUrl
                        }
                        val request = Request.Builder().url("${url}$requestPath")
                            .header("User-Agent", "Pelmelio/${R.string.release_name.getAsString()}")
                            .build()
                        val call = client.newCall(request)
                        calls.add(call)
                        call.enqueue(object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                                e.printStackTrace()
                                try {
                                    countDownLatch.countDown()
                                    if (countDownLatch.count == 0L && !done.element) {
                                        requestApiErrorTips()
                                    }
                                } catch (e: Exception) {
                                }
                            }

                            override fun onResponse(call: Call, response: Response) {
                                try {
                                    response.use {
                                        // Non-2xx answers and bodies without data are not
                                        // accepted. A body that fails to parse throws into the
                                        // empty catch. In every case the finally block still
                                        // counts down.
                                        if (response.isSuccessful) {
                                            if (validateResponse(response.body!!.string())) {
                                                // Only the first valid response is accepted: done
                                                // is checked and set under its lock, as answers
                                                // arrive on several threads. The other calls are
                                                // cancelled, and their onFailure still counts down,
                                                // but done is already true, so no error is shown.
                                                if (synchronized(done) { !done.element.also { done.element = true } }) {
                                                    requestApiSuccess(call.request().url.toString())
                                                    calls.filter { it != call && !it.isCanceled() }.forEach { it.cancel() }
                                                }
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                } finally {
                                    // Counts down only once this endpoint has been judged
                                    // (accepted or not), so the last endpoint to report sees a
                                    // count of zero and raises the error only when none was accepted.
                                    countDownLatch.countDown()
                                    if (countDownLatch.count == 0L && !done.element) {
                                        requestApiErrorTips()
                                    }
                                }
                            }

                        })
                    }
                    // The wait ends once every call has reported or after 30 seconds. Its result
                    // is ignored, so callbacks that arrive later still run the same accept and
                    // error logic.
                    countDownLatch.await(30, TimeUnit.SECONDS)
                }
            } catch (e: Exception) {
                // Exceptions thrown while building or enqueuing requests, such as a malformed URL,
                // land here and reach the view as an API error.
                requestApiErrorTips()
            }
        }
    }

    internal fun requestApiSuccess(url: String) {
        // The accepted request URL minus requestPath is saved as the base URL. control() then
        // starts on the calling thread, which is an OkHttp callback thread when called from
        // asyncRequest.
        ConfigHelper.instance.saveBaseUrl(url.replace(requestPath, ""))
        control()
    }

    internal fun validateResponse(response: String): Boolean {
        // The endpoint is valid only when the parsed envelope's data is non-null.
        val apiResponse: ApiResponse<ConfigBean> = GsonUtils.instance.gson.fromJson(response, object : TypeToken<ApiResponse<ConfigBean>>() {}.type)
        return apiResponse.data != null
    }

    private fun requestApiErrorTips() {
        // This can be called from OkHttp threads, so the view call is posted to the main
        // dispatcher. If wrapping UnknownError throws, that exception is wrapped and passed to the
        // view instead.
        CoroutineScope(Dispatchers.Main).launch(coroutineContext) {
            try {

                mView?.onApiError(ApiException.handleException(UnknownError()))
            } catch (e: Exception) {
                mView?.onApiError(ApiException.handleException(e))
            }
        }
    }

    override fun api() {
        executeAnyRequest(
            request = { controlApiService.controlData(ENV.API.CONTROL_SUFFIX!!) },
            success = {
                if (it?.api.isNullOrEmpty()) {
                    // A null answer or an empty api list throws here before anything is saved, so
                    // no control URL or api data is stored and no race starts.
                    throw NoSuchElementException()
                }
                ConfigHelper.instance.saveControlUrl(ENV.API.CONTROL_URL + ENV.API.CONTROL_SUFFIX)
                ConfigHelper.instance.saveApiData(it)
                it?.api?.let(::asyncRequest)
            },
            fail = {
                if (ENV.API.CONTROL_SPARE_URL!!.isNotEmpty()) {
                    // If the spare URL is non-empty, the chain moves to the spare service.
                    // Otherwise this error goes to the view. The !! throws if the URL is null.
                    apiSpare()
                } else {
                    mView?.onApiError(it)
                }
            }
        )
    }

    override fun apiSpare() {
        // This follows the same flow as api() against the spare service. The saved control URL is
        // the spare URL plus its suffix. On failure it moves to apiLast only when CONTROL_LAST_URL
        // is non-empty.
        executeAnyRequest(
            request = { controlSpareApiService.controlData(ENV.API.CONTROL_SPARE_SUFFIX!!) },
            success = {
                if (it?.api.isNullOrEmpty()) {
                    throw NoSuchElementException()
                }
                ConfigHelper.instance.saveControlUrl(ENV.API.CONTROL_SPARE_URL + ENV.API.CONTROL_SPARE_SUFFIX)
                ConfigHelper.instance.saveApiData(it)
                it?.api?.let(::asyncRequest)
            },
            fail = {
                if (ENV.API.CONTROL_LAST_URL!!.isNotEmpty()) {
                    apiLast()
                } else {
                    mView?.onApiError(it)
                }
            }
        )
    }

    override fun apiLast() {
        // This is the final fallback, and its failure goes straight to the view.
        executeAnyRequest(
            request = { controlLastApiService.controlData(ENV.API.CONTROL_LAST_SUFFIX!!) },
            success = {
                if (it?.api.isNullOrEmpty()) {
                    throw NoSuchElementException()
                }
                ConfigHelper.instance.saveControlUrl(ENV.API.CONTROL_LAST_URL + ENV.API.CONTROL_LAST_SUFFIX)
                ConfigHelper.instance.saveApiData(it)
                it?.api?.let(::asyncRequest)
            },
            fail = {
                mView?.onApiError(it)
            }
        )
    }

    override fun checkLogin() {
        // The user counts as logged in exactly when the stored auth string is non-empty.
        mView?.onCheckLogin(UserHelper.instance.auth.isNotEmpty())
    }

    override fun control() {
        // This is reached after an endpoint wins the race. The complete path calls onControl with
        // null, separately from the success call.
        executeRequest(
            request = { apiService.control() },
            success = {
                mView?.onControl(it)
            },
            complete = {
                mView?.onControl(null)
            },
            fail = {
                mView?.onControlError(it)
            }
        )
    }

}
