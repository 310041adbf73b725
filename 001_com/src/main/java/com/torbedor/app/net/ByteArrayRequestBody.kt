package com.torbedor.app.net

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

/** A request body of bytes whose length is known. */
class ByteArrayRequestBody(private val bytes: ByteArray, private val mediaType: MediaType?) : RequestBody() {
    override fun contentType(): MediaType? = mediaType

    /**
     * A known length lets OkHttp send Content-Length rather than a chunked body.
     */
    override fun contentLength(): Long = bytes.size.toLong()

    override fun writeTo(sink: BufferedSink) {
        // May run more than once, on a retry; the whole array is written each time.
        sink.write(bytes)
    }
}
