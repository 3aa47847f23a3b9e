/*
 * Declares one call that turns a map of string parameters into a single JSON object.
 */
package com.alletro.lib.data.remote

import com.google.gson.JsonObject

import io.reactivex.Single

interface ApiHelper {
    fun getAllFolders(params: MutableMap<String, String>): Single<JsonObject>
}
