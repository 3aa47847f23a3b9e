/*
 * Retrofit request that lists the axes of one dossier, with the response body left untyped as Any.
 */
package com.alletro.lib.data.remote.dossier

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface ApiAxeService {
    @GET("dossiers/{dossierId}/axes")
    fun getAllAxe(
        @Header("Authorization") authorization: String,
        @Path("dossierId") dossierId: String
    ): Call<Any>
}
