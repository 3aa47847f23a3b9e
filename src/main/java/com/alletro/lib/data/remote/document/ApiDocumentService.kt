/*
 * Retrofit endpoint that posts a document DTO as JSON to the scans path; the caller passes the
 * Authorization value, and only the status code is used.
 */
package com.alletro.lib.data.remote.document

import com.alletro.lib.data.remote.dto.DocumentDTO

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface ApiDocumentService {
    @POST("scans")
    @Headers("Content-Type: application/json", "Connection: keep-alive")
    fun upLoadDocument(
        @Header("Authorization") authKey: String,
        @Body requestBody: DocumentDTO
    ): Call<Void>
}
