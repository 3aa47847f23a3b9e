/*
 * Listens for network changes once enable registers it with ConnectivityManager; nothing is
 * received before that call.
 */
package com.alletro.lib.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

/**
 * Envoie les documents de la boite d'envoi quand un reseau devient disponible.
 */
class ConnectionStateMonitor : ConnectivityManager.NetworkCallback() {

    fun enable(context: Context) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        connectivityManager.registerNetworkCallback(networkRequest, this)
    }

    /**
     * Called for each matching network that comes up, so uploads can start more than once, for
     * instance when both Wi-Fi and mobile data connect.
     */
    override fun onAvailable(network: Network) {
        GlobalInstances.documentManager.upLoadDocuments()
    }
}
