/*
 * Carries an axis value's id, code, intitule and nullable parent AxeDTO; toString emits Gson JSON,
 * nesting the axe object or leaving it out when null.
 */
package com.alletro.lib.data.remote.dto

import com.google.gson.GsonBuilder

class AxeValeurDTO(var id: String = "", var code: String = "", var intitule: String = "", var axe: AxeDTO?) {

    override fun toString(): String {
        val gson = GsonBuilder().create()
        return gson.toJson(this)
    }
}
