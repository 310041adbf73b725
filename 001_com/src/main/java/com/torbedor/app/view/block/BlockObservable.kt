package com.torbedor.app.view.block

/**
 * What [Block.getObservable] gives: subscribe hands every later value put under the key (that is
 * of the asked type) to the observer, until the subscribing block is destroyed.
 */
class BlockObservable<T> internal constructor(
    private val whiteBoard: DownloadIconDrawable?,
    private val key: String,
    private val type: Class<T>?,
    private val owner: Any?,
) {
    /**
     * Values are cast without a check; with a null type, any value put under the key reaches the
     * observer.
     */
    fun subscribe(observer: (T) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        whiteBoard?.addObserver(key, type, owner) { observer(it as T) }
    }
}
