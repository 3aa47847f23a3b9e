/*
 * Retrofit request for the values of one axe in one dossier. Both ids fill the path, and the body
 * is returned untyped.
 */
package com.alletro.lib.data.remote.dossier

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface ApiAxeValeurService {
    @GET("dossiers/{dossierId}/axes/{axeId}/valeurs")
    fun getAllAxeValeur(
        @Header("Authorization") authorization: String,
        @Path("dossierId") dossierId: String,
        @Path("axeId") axeId: String
    ): Call<Any>
}
