package com.torbedor.app.net.api

import java.io.File
import kotlinx.coroutines.Job

/** Builds and makes one request. */
interface IHttpBuilder {
    /**
     * Each setter returns the builder, so calls chain into one request.
     */
    fun setUrl(url: String): IHttpBuilder
    fun setMethod(method: Method): IHttpBuilder

    /** Query parameters; repeated calls add to them. */
    fun setParams(params: Map<String, String>): IHttpBuilder

    /** The form body; repeated calls add to it. */
    fun setPostBody(postBody: Map<String, String>, contentType: String = "application/x-www-form-urlencoded"): IHttpBuilder
    /**
     * A null file is accepted.
     */
    fun setFile(file: File?, contentType: String): IHttpBuilder
    fun setFiles(files: Map<String, File>, contentType: String): IHttpBuilder
    fun appendHeader(key: String, value: String?): IHttpBuilder
    fun appendHeaders(headers: Map<String, String?>): IHttpBuilder
    fun connectTimeout(timeout: Long): IHttpBuilder
    fun readTimeout(timeout: Long): IHttpBuilder
    fun writeTimeout(timeout: Long): IHttpBuilder

    /** Leave out the common device and account parameters. */
    fun ignoreP(ignoreP: Boolean): IHttpBuilder

    /** Leave out the request signature. */
    fun ignoreSign(ignoreSign: Boolean): IHttpBuilder

    /** Makes the request on the calling thread. */
    fun request(): HttpResponse

    /** Makes the request in the background; the listener hears of it on the main thread. */
    fun request(listener: IHttpListener?): Job

    /** Query parameters; a null value is sent empty. */
    fun addParams(params: Map<String, String?>): IHttpBuilder = setParams(params.mapValues { it.value ?: "" })

    /**
     * Same as addParams.
     */
    fun params(params: Map<String, String?>): IHttpBuilder = addParams(params)

    /**
     * Adds one query parameter whose value goes through toString, so param("n", 3) sends n=3 and a
     * null value is sent as an empty string.
     */
    fun param(key: String, value: Any?): IHttpBuilder = setParams(mapOf(key to (value?.toString() ?: "")))
}
