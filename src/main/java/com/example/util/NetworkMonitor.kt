/*
 * Wraps ConnectivityManager in two ways. isOnline gives a flow of true and false as the default
 * network appears and is lost. isConnected gives a one-off check of whether any active network
 * exists.
 */
package com.example.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow

class NetworkMonitor(context: Context) {
    private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!

    /**
     * callbackFlow is cold, so each collector registers its own callback, and awaitClose
     * unregisters it when collection stops.
     */
    private val online = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            // trySend does not suspend inside the system callback, and it drops the value if the
            // flow is closed.
            override fun onAvailable(network: Network) { trySend(true) }
            override fun onLost(network: Network) { trySend(false) }
        }
        connectivityManager.registerDefaultNetworkCallback(callback)
        awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
    }

    fun isOnline() = online

    fun isConnected(): Boolean = connectivityManager.activeNetwork != null
}
