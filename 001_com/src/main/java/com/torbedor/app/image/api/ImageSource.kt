package com.torbedor.app.image.api

/** Where a loaded image came from. */
enum class ImageSource {
    /**
     * MEMORY and DISK are cache hits; REMOTE was fetched.
     */
    MEMORY,
    DISK,
    REMOTE,
}
