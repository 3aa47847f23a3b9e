package com.alletro.lib.utils

import android.util.Base64

import com.alletro.lib.data.entities.User

import org.json.JSONObject

import java.text.Normalizer

object StringUtils {

    fun getBearerToken(user: User): String = "Bearer " + user.accessToken

    /** Aucun access token n'est enregistre */
    fun isEmptyToken(): Boolean = PreferencesHelper.getPreference("ACCESS_TOKEN_KEY", "").isEmpty()

    /** Le refresh token enregistre est un JWT dont la date d'expiration (exp) n'est pas passee */
    fun isValidateToken(): Boolean {
        val parts = PreferencesHelper.getPreference("REFRESH_TOKEN_KEY", "").split(".")
        if (parts.size != 3) return false
        return try {
            val payload = String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_WRAP), Charsets.UTF_8)
            JSONObject(payload).getLong("exp") * 1000 > System.currentTimeMillis()
        } catch (e: Exception) {
            false
        }
    }

    /** text contient query, sans tenir compte de la casse ni des accents */
    fun isContainsUnaccent(text: String, query: String): Boolean =
        unaccent(text).contains(unaccent(query), ignoreCase = true)

    private fun unaccent(text: String): String =
        Normalizer.normalize(text, Normalizer.Form.NFD).replace("\\p{Mn}+".toRegex(), "")
}
