/*
 * Holds one axis id and renders the object as a JSON string through Gson in toString.
 */
package com.alletro.lib.data.remote.dto

import com.google.gson.GsonBuilder

class AxeDTO(var id: String = "") {

    override fun toString(): String {
        val gson = GsonBuilder().create()
        return gson.toJson(this)
    }


}
