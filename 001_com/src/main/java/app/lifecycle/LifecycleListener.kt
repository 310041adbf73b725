/*
 * Pair of callbacks fired when something is shown and when it is hidden.
 */
package app.lifecycle

interface LifecycleListener {
    fun onShow()
    fun onHide()
}
