package com.torbedor.net

/** A service answer {"code", "msg", "body"}; code 0 is success. */
open class BaseResponse<T> {
    var code: Int = -1
    var msg: String? = null
    var body: T? = null

    /**
     * Open so a subclass can redefine success. The unset code -1 always fails.
     */
    open val isSuccess: Boolean
        get() = code == 0
}
