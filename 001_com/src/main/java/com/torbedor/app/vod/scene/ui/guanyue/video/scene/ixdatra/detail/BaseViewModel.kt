package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torbedor.app.net.api.Method
import com.torbedor.app.net.api.http
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * A view model that runs its requests in its own scope (cancelled when it is cleared): the
 * answer goes to onReceiver, any failure to onFailure.
 */
open class BaseViewModel : ViewModel() {

    fun <T> launchRequest(block: suspend () -> T, onReceiver: (T) -> Unit, onFailure: (Throwable) -> Unit) {
        viewModelScope.launch {
            val result = try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                onFailure(e)
                return@launch
            }
            // Runs outside the try, so an exception thrown by onReceiver is not passed to
            // onFailure.
            onReceiver(result)
        }
    }

    /** Sends the params to the url (as a form body for POST, as query params otherwise) and reads the answer as T. */
    suspend inline fun <reified T> post(url: String, method: Method, params: Map<String, String>): T {
        return http<T>(url) {
            setMethod(method)
            // Only POST sends the params as a form body; every other method sends them as query
            // params.
            if (method == Method.POST) setPostBody(params) else setParams(params)
        }
    }
}
