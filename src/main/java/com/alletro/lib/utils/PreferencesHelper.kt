/*
 * Wraps one private SharedPreferences file in a process-wide singleton and exposes typed getters
 * and setters through the companion. init must run before any other companion call, because each
 * one dereferences instance with !! and throws otherwise. Writes use apply(), so they reach the
 * in-memory map at once and are saved to disk in the background. The launch, login and language
 * flags are thin wrappers over the generic string and boolean accessors.
 */
package com.alletro.lib.utils

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings

import java.util.Locale

class PreferencesHelper private constructor(context: Context) {
    private val mPreference = context.getSharedPreferences("ncia_sante_prefs", Context.MODE_PRIVATE)
    /**
     * Held only in memory on the instance; initDeviceId does not write it to the preferences.
     */
    private var deviceID: String? = null

    fun initDeviceId(context: Context) {
        deviceID = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID);
    }

    companion object {
        var instance: PreferencesHelper? = null
            private set
        val LOGGEDIN = "Logged"
        private val LANGUAGE_KEY = "language_key"
        val DEVICE_ID_KEY = "DEVICE_ID_KEY"
        val ARABIC_LANGUAGE_CODE = "ar"
        val FRENCH_LANGUAGE_CODE = "fr"
        val HASLAUNCHEDONCE = "HasLaunchedOnce"

        /**
         * Later calls keep the first instance and ignore their context.
         */
        fun init(context: Context) {
            if (instance == null) {
                instance = PreferencesHelper(context)
            }
        }

        fun setLanguage(language: String) = setPreference(LANGUAGE_KEY, language)
        /**
         * Falls back to the system language when no language has been saved.
         */
        fun getCurrentLanguage(): String = getPreference(LANGUAGE_KEY, Locale.getDefault().language)

        fun isHasLaunchedOnce(): Boolean = getPreference(HASLAUNCHEDONCE, false)
        fun isLoggedIn() = getPreference(LOGGEDIN, false)
        fun setLoggedIn(loggedIn: Boolean) = setPreference(LOGGEDIN, loggedIn)
        fun setHasLaunchedOnce() = setPreference(HASLAUNCHEDONCE, true)


        fun setPreference(key: String, value: String) {
            instance!!.mPreference.edit().putString(key, value).apply()
        }

        fun setPreference(key: String, value: Boolean) {
            instance!!.mPreference.edit().putBoolean(key, value).apply()
        }

        fun getPreference(key: String, defValue: String): String {
            return instance!!.mPreference.getString(key, defValue)
        }

        fun getPreference(key: String, defValue: Boolean): Boolean {
            return instance!!.mPreference.getBoolean(key, defValue)
        }

        fun addPreferenceListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
            instance!!.mPreference.registerOnSharedPreferenceChangeListener(listener)
        }

        fun removePreferenceListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
            instance!!.mPreference.unregisterOnSharedPreferenceChangeListener(listener)
        }
    }
}
