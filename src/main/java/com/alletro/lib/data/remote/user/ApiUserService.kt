/*
 * Retrofit calls for signing a user in, renewing and ending a session, and fetching the profile.
 * The two token calls hit the same form-encoded endpoint and differ only in the grant type and
 * credential fields they send.
 */
package com.alletro.lib.data.remote.user

import com.alletro.lib.data.entities.User

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Points d'acces OpenID Connect (token, userinfo, logout), sur [com.alletro.lib.data.remote.ApiService.RemoteService.getClientAuthV2].
 */
interface ApiUserService {
    @FormUrlEncoded
    @POST("token")
    fun generateToken(
        @Field("client_secret") clientSecret: String,
        @Field("client_id") clientId: String,
        @Field("grant_type") grantType: String,
        @Field("password") password: String,
        @Field("username") username: String
    ): Call<User>

    @FormUrlEncoded
    @POST("token")
    fun refreshToken(
        @Field("client_secret") clientSecret: String,
        @Field("client_id") clientId: String,
        @Field("grant_type") grantType: String,
        @Field("refresh_token") refreshToken: String
    ): Call<User>

    /**
     * The Authorization header is sent exactly as given, so the caller must include any scheme
     * prefix.
     */
    @GET("userinfo")
    fun getUserInfo(@Header("Authorization") authorization: String): Call<User>

    /**
     * Void: the response body is not parsed, so only the status shows success.
     */
    @FormUrlEncoded
    @POST("logout")
    fun logout(
        @Field("client_secret") clientSecret: String,
        @Field("client_id") clientId: String,
        @Field("grant_type") grantType: String,
        @Field("refresh_token") refreshToken: String
    ): Call<Void>
}
