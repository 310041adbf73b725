package com.torbedor.app.net.api

/** HTTP request methods of [IHttpBuilder]. */
enum class Method {
    /**
     * The verbs that setMethod accepts.
     */
    GET, POST, HEAD, PUT, DELETE
}
