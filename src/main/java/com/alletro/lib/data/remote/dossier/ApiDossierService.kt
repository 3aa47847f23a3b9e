/*
 * Retrofit request listing dossiers, filtered by a query string parameter and returning an untyped
 * body.
 */
package com.alletro.lib.data.remote.dossier

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface ApiDossierService {
    @GET("dossiers")
    fun getAllDossier(
        @Header("Authorization") authorization: String,
        @Query("query") query: String
    ): Call<Any>
}
