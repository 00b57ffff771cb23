/*
 * Turns ConnectivityManager callbacks into a flow of online and offline values. Each collector
 * registers its own callback for networks with internet capability and first sends whether the
 * active network has that capability. After that it sends true whenever a network becomes
 * available, and on a loss it sends whether any tracked network remains. The callback is
 * unregistered when collection stops, and conflate keeps only the latest value for a slow
 * collector.
 */
package flipboard.cn.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.core.content.getSystemService
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flowOn

/**
 * NetworkMonitor backed by ConnectivityManager: online while at least one network with internet
 * capability is available.
 */
class ConnectivityManagerNetworkMonitor @Inject constructor(
    @ApplicationContext private val context: Context,
    @Dispatcher(FbDispatchers.IO) private val ioDispatcher: CoroutineDispatcher,
) : NetworkMonitor {

    override val isOnline: Flow<Boolean> = callbackFlow {
        val connectivityManager = context.getSystemService<ConnectivityManager>()
        // Without a ConnectivityManager, the flow emits a single false and then completes.
        if (connectivityManager == null) {
            channel.trySend(false)
            channel.close()
            return@callbackFlow
        }

        val callback = object : NetworkCallback() {
            // The set lets onLost decide the result. With networks A and B available, losing A
            // still sends true, and then losing B sends false.
            private val networks = mutableSetOf<Network>()

            override fun onAvailable(network: Network) {
                networks += network
                channel.trySend(true)
            }

            override fun onLost(network: Network) {
                networks -= network
                channel.trySend(networks.isNotEmpty())
            }
        }

        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        // Registering before reading the current state means a change that happens in between
        // still reaches the channel.
        connectivityManager.registerNetworkCallback(request, callback)

        // The callback only reports changes, so the current state is sent first.
        channel.trySend(connectivityManager.isCurrentlyConnected())

        awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
    }
        .flowOn(ioDispatcher)
        .conflate()

    /**
     * A missing active network or missing capabilities counts as offline.
     */
    private fun ConnectivityManager.isCurrentlyConnected() =
        activeNetwork?.let(::getNetworkCapabilities)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
}
