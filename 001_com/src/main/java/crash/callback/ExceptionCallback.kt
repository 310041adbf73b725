package crash.callback

/**
 * Crash信息的回调
 */
interface ExceptionCallback {

    /**
     * fun shouldIgnore(throwable: Throwable?): Boolean?
     *  <pre>
     *      true：可忽略，不进行捕获并处理
     *      false：不可忽略，要进行捕获并处理
     *      null: 不需要理会
     *  </pre>
     */

    fun onError(throwable: Throwable?)

    /**
     * Same as onError, with a numeric code passed alongside.
     */
    fun onErrorWithCode(throwable: Throwable?, code: Int)

    fun onFinished()

    /**
     * Returns true to skip handling, false to handle, and null when the callback has no opinion.
     */
    fun shouldIgnore(throwable: Throwable?): Boolean?

    fun onUncaughtException(t: Thread?, e: Throwable?)
}
