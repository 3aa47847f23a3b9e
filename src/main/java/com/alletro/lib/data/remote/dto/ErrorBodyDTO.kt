/*
 * Turns a JSON error body carrying an error field into an ErrorBodyDTO.
 */
package com.alletro.lib.data.remote.dto

import android.util.Log

import com.google.gson.GsonBuilder

class ErrorBodyDTO(var error: String = "") {

    private val TAG = ErrorBodyDTO::class.java.simpleName

    fun parse(json: String): ErrorBodyDTO {
        val gson = GsonBuilder().create()
        // Fallback with an empty error, returned when Gson throws on malformed input.
        var errorDto = ErrorBodyDTO("")
        try {
            errorDto = gson.fromJson(json, ErrorBodyDTO::class.java)
        } catch (ex: Exception) {
            // Parse failures are only logged, never rethrown to the caller.
            Log.e(TAG, ex.message.toString())
        }

        return errorDto
    }

}
