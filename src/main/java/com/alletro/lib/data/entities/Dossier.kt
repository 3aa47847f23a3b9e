/*
 * Folder record that Gson converts to and from JSON under the @SerializedName keys; equality and
 * hashing use nom alone.
 */
package com.alletro.lib.data.entities

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

data class Dossier(
	@SerializedName("nom")
	var nom: String = ""
) {

	@SerializedName("id")
	var id: String = ""

	@SerializedName("username")
	var username: String = "username"

	@SerializedName("ocr")
	var ocr: Boolean = false
	@SerializedName("protegeparmotdepasse")
	var protegeParMotDePasse: Boolean = false

	override fun toString(): String {
	return GsonBuilder().create().toJson(this)
	}

	/**
	 * Parses str into a new Dossier without reading or changing this one; if Gson throws, a
	 * Dossier with empty nom comes back.
	 */
	fun toDossier(str: String): Dossier {
		val gson = GsonBuilder().create()
		var dossier = Dossier("")
		try {
			dossier = gson.fromJson(str, Dossier::class.java)
		} catch (e: Exception) {
			// invalid JSON: keep the empty Dossier
		}
		return dossier
	}

	/**
	 * Dossiers sharing nom are equal even with different id, consistent with hashCode.
	 */
	override fun equals(other: Any?): Boolean {
		return if (this === other) true
		else (other is Dossier && this.nom == other.nom)

	}

	override fun hashCode(): Int {
		return nom.hashCode()
	}

}
