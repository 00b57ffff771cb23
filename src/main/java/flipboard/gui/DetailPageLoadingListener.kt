/*
 * Declares two callbacks, startLoading and stopLoading, with no default behavior.
 */
package flipboard.gui

interface DetailPageLoadingListener {
    fun startLoading()

    fun stopLoading()
}
