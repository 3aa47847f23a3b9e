/*
 * Describes a document with nom, nature, idChiffreDossier and fichier strings plus an analytique
 * list of AxeValeurDTO; toString serializes the whole nested tree as Gson JSON.
 */
package com.alletro.lib.data.remote.dto

import com.google.gson.GsonBuilder

class DocumentDTO(var nom: String="", var nature: String="", var idChiffreDossier: String="", var analytique: List<AxeValeurDTO>, var fichier: String="") {

    override fun toString(): String {
        val gson = GsonBuilder().create()
        return gson.toJson(this)
    }
}
