/*
 * Holds user identity fields, name and email from the constructor and the rest as mutable
 * properties.
 */
package com.alletro.lib.data.remote.dto

import com.google.gson.GsonBuilder

class UserInfoDTO(var name: String = "", var email: String = "") {

    override fun toString(): String {
        val gson = GsonBuilder().create()
        return gson.toJson(this)
    }

    /**
     * These are included in the toString JSON as well, since Gson reads every non-transient field
     * regardless of declaration order.
     */
    var sub: String = ""
    var email_verified: String = ""
    var preferred_username: String = ""
    var given_name: String = ""
    var family_name: String = ""
}
