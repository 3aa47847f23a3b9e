/*
 * Room entity keyed by id, tied to an axe through axeId and to a dossier through dossierId. Its
 * toString gives the Gson JSON that Converters stores and parses back.
 */
package com.alletro.lib.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

@Entity
data class AxeValeur(
    @SerializedName("code")
    var code: String = "")
{
    @PrimaryKey
    @ColumnInfo(name = "id")
    @SerializedName("id")
    var id: String = ""

    @SerializedName("intitule")
    var intitule: String = ""

    var axeId: String = ""

    var dossierId: String = ""

    override fun toString(): String {
        return GsonBuilder().create().toJson(this)
    }

    /**
     * Only code counts for equality and hash, so id, axeId and dossierId are ignored and values
     * sharing a code are treated as the same.
     */
    override fun equals(other: Any?): Boolean =
        this === other || other is AxeValeur && this.code == other.code

    override fun hashCode(): Int {
        return code.hashCode()
    }
}
