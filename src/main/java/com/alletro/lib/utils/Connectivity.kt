/*
 * Reports whether the device's active network is connected; a null context, a missing service or
 * no active network all give false.
 */
package com.alletro.lib.utils

import android.content.Context
import android.net.ConnectivityManager

object Connectivity {

    /**
     * @return true quand le reseau actif est connecte.
     */
    fun isInternetAvailable(context: Context?): Boolean {
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return connectivityManager?.activeNetworkInfo?.isConnected == true
    }
}
