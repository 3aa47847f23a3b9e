/*
 * Retries a request once with a fresh access token when the server answers 401. The refresh runs
 * under a lock on the interceptor, stores the new tokens through GlobalInstances.user and rebuilds
 * the request with a Bearer header. If refreshing fails, a reconnect prompt is posted to the main
 * thread and the original 401 is returned.
 */
package com.alletro.lib.data.remote

import android.util.Log

import com.alletro.lib.utils.AlertHelper
import com.alletro.lib.utils.GlobalInstances

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
[HttpInterceptor] pour ajouter le Bearer token et rafraichir automatiquement le token expire
 */

class HttpInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)
        // A 401 from the token or logout endpoint is returned as is, with no refresh attempt.
        val isAuthUrl = (request.url().toString() == ApiService.authUrl() + "token" || request.url().toString() == ApiService.authUrl() + "logout")
        if (response.code() == 401 && !isAuthUrl && !GlobalInstances.IS_LOGOUT_CALLED) {//if unauthorized and the request isn't to /token or /logout
            // Refreshes run one at a time across all clients; each thread that got a 401 performs
            // its own refresh once it holds the lock.
            synchronized(this@HttpInterceptor) {
                val tokenResponse = GlobalInstances.mApiuser.refreshToken(key, GlobalInstances.user.clientId, "refresh_token", GlobalInstances.user.refreshToken).execute()
                if (tokenResponse.isSuccessful) {
                    GlobalInstances.user.setTokenInPreferences(tokenResponse.body())
                    val newRequest = request.newBuilder()
                    // With a null token body the header is left unchanged, and the retry uses the
                    // old value.
                    setAuthHeader(newRequest, tokenResponse.body()?.accessToken)
                    // The first response is closed before the retry so its body and connection are
                    // released.
                    response.close()
                    response = chain.proceed(newRequest.build());
                } else {
                    GlobalInstances.appExecutors.mainThread.execute {
                        try {
                            AlertHelper.showMessageReConnectConfirmation()
                        } catch (e: Exception) {
                            Log.e("HttpInterceptor", e.message.toString())
                        }
                    }
                }
            }
        }
        return response
    }

    /**
     * header() replaces any existing Authorization value; a null token leaves the builder
     * untouched.
     */
    private fun setAuthHeader(builder: Request.Builder, token: String?) {
        token?.let {
            builder.header("Authorization", String.format("Bearer %s", token))
        }
    }

    companion object {
        private const val key: String = "YOUR_CLIENT_SECRET"
    }
}
