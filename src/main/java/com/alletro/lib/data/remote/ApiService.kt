/*
 * Builds Retrofit clients that share one OkHttp builder and one HttpInterceptor; two target the
 * API base URL with short or long timeouts, and one targets the auth base URL. Each call rebuilds
 * the OkHttpClient from the shared builder, so settings left by one getter carry into clients
 * built later.
 */
package com.alletro.lib.data.remote

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiService {

    companion object RemoteService {

        /**
         * One interceptor instance serves every client, so its synchronized refresh block is
         * shared by all of them.
         */
        private val interceptor = HttpInterceptor()

        /**
         * Mutated by each getter; build() takes a snapshot, so clients already built keep their
         * own timeouts.
         */
        private val builder: OkHttpClient.Builder = OkHttpClient.Builder()

        // Settings: -Dcapture.api.url / -Dcapture.auth.url (ending with "/"), read when a client is built
        // (GlobalInstances' services are built once, at its first use; DocumentManager builds its client at each upload)
        fun apiUrl(): String = System.getProperty("capture.api.url", "https://api.books-app.example/API/rest/v2/")

        fun authUrl(): String = System.getProperty("capture.auth.url", "https://auth.books-app.example/auth/realms/booksapp/protocol/openid-connect/")

        fun getClient(): Retrofit {
            // The contains check keeps the shared builder from collecting one copy of the
            // interceptor per call.
            if (!builder.interceptors().contains(interceptor)) builder.interceptors().add(interceptor)
            builder.connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
            return Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(apiUrl())
                    .client(builder.build())
                    .build()
        }

        fun getClientScan(): Retrofit {
            if (!builder.interceptors().contains(interceptor)) builder.interceptors().add(interceptor)
            // Longer limits for document uploads, whose bodies carry a base64 PDF.
            builder.connectTimeout(1, TimeUnit.MINUTES)
                    .readTimeout(1, TimeUnit.MINUTES)
                    .writeTimeout(1, TimeUnit.MINUTES)
            return Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(apiUrl())
                    .client(builder.build())
                    .build()
        }

        /**
         * Sets no timeouts, so it inherits whichever getClient or getClientScan applied last, or
         * OkHttp's defaults if neither has run.
         */
        fun getClientAuthV2(): Retrofit{
            if (!builder.interceptors().contains(interceptor)) builder.interceptors().add(interceptor)
            return Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(authUrl())
                    .client(builder.build())
                    .build()
        }
    }
}
