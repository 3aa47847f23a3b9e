/*
 * Room type converters that let a Dossier, Axe or AxeValeur field of an entity be stored as one
 * text column. Writing uses the object's toString, and reading parses that text with Gson. A round
 * trip therefore holds only while each toString emits JSON that Gson can read back; Axe and
 * AxeValeur build theirs with Gson.
 */
package com.alletro.lib.data

import androidx.room.TypeConverter

import com.alletro.lib.data.entities.Axe
import com.alletro.lib.data.entities.AxeValeur
import com.alletro.lib.data.entities.Dossier
import com.google.gson.Gson

class Converters {
    companion object {
        @TypeConverter
        @JvmStatic
        fun fromDossierToString(value: Dossier): String {
            return value.toString()
        }

        @TypeConverter
        @JvmStatic
        fun toDossier(value: String): Dossier {
            return Gson().fromJson(value, Dossier::class.java)
        }

        @TypeConverter
        @JvmStatic
        fun fromAxeToString(value: Axe): String {
            return value.toString()
        }

        @TypeConverter
        @JvmStatic
        fun toAxe(value: String): Axe {
            return Gson().fromJson(value, Axe::class.java)
        }

        @TypeConverter
        @JvmStatic
        fun fromAxeValeurToString(value: AxeValeur): String {
            return value.toString()
        }

        @TypeConverter
        @JvmStatic
        fun toAxeValeur(value: String): AxeValeur {
            return Gson().fromJson(value, AxeValeur::class.java)
        }
    }
}
