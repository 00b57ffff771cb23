/*
 * Requests the world-hot data through the shared Flap client and posts it to a LiveData on the
 * main thread, with null on failure.
 */
package flipboard.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import flipboard.model.Worldhot
import flipboard.service.Flap
import flipboard.service.FlipboardManager
import flipboard.util.runOnMainThread

class WorldHotViewModel: ViewModel() {
    private val worldHotData = MutableLiveData<Worldhot?>()
    fun requestData(owner: LifecycleOwner, hot: Observer<Worldhot?>){
        // The LiveData is a field, so each requestData call adds another observer to it, and every
        // registered observer sees each later result.
        worldHotData.observe(owner, hot)
        FlipboardManager.instance.flap.requestWorldhot(object : Flap.TypedResultObserver<Worldhot> {
            override fun notifySuccess(result: Worldhot?) {
                runOnMainThread {worldHotData.value = result}
            }

            override fun notifyFailure(s: String?) {
                runOnMainThread {worldHotData.value = null}
            }

        })
    }
}
