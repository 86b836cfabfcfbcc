package com.pelmelio.base

import android.content.Context
import com.pelmelio.app.ENV
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.net.ApiException
import com.pelmelio.net.ApiResponse
import com.pelmelio.net.ApiService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Presenter base: a coroutine scope on the main thread, cancelled by unregister().
 */
abstract class BasePresenter<V : BaseView>(view: V) : CoroutineScope by MainScope() {

    var mView: V? = view

    private var context: Context? = null

    val mContext: Context? get() = context

    fun setMContext(context: Context) {
        this.context = context
    }

    val apiService: ApiService by lazy { ApiService.create(ConfigHelper.instance.baseUrl) }

    val controlApiService: ApiService by lazy { ApiService.create(ENV.API.CONTROL_URL!!) }

    val controlSpareApiService: ApiService by lazy { ApiService.create(ENV.API.CONTROL_SPARE_URL!!) }

    val controlLastApiService: ApiService by lazy { ApiService.create(ENV.API.CONTROL_LAST_URL!!) }

    open fun onRefresh() {}

    fun unregister() {
        cancel()
        mView = null
    }

    /**
     * success gets the response's data; complete runs when the call succeeded without data.
     */
    fun <T> executeRequest(
        request: suspend () -> ApiResponse<T>,
        success: (T) -> Unit,
        complete: () -> Unit = {},
        fail: (ApiException.RespException) -> Unit = {}
    ) = executeAnyRequest(request, { it.data?.let(success) ?: complete() }, fail)

    /**
     * For answers not wrapped in ApiResponse. An exception thrown by success goes to fail too; an
     * unauthenticated answer goes to the view's toLogin instead.
     */
    fun <T> executeAnyRequest(
        request: suspend () -> T,
        success: (T) -> Unit,
        fail: (ApiException.RespException) -> Unit = {}
    ) {
        launch {
            try {
                success(request())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val exception = ApiException.handleException(e)
                if (exception.code == 401 || exception.code == 403) {
                    mView?.toLogin(exception.serverMessage)
                } else {
                    fail(exception)
                }
            }
        }
    }
}
