/*
 * Room entity for a document, keyed by a random UUID. Its dossier, axe and axe value are nested
 * objects that Converters turns into JSON text columns. Gson names and @Expose marks set how the
 * exposed fields appear in JSON. updateItemProperties overwrites one instance from another, while
 * equality and toString look only at the title.
 */
package com.alletro.lib.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.UUID

/** For data transport */
@Entity
data class Document(
    var titre: String = ""
) {
    @PrimaryKey
    @ColumnInfo(name = "id")
    var id: String = UUID.randomUUID().toString()

    @SerializedName("date_creation")
    @Expose
    var date_creation: String = ""

    @SerializedName("username")
    @Expose
    var username: String = "username"

    @SerializedName("pagePdf")
    @Expose
    var pagePdf: String = ""

    /**
     * Stored as statut but named "status" in JSON; a new document starts with this default.
     */
    @SerializedName("status")
    @Expose
    var statut: String = "STATUT_BROUILLON"

    @SerializedName("nature")
    @Expose
    var nature: String = "Achat - Facture"

    @SerializedName("date_envoi")
    @Expose
    var date_envoi : String = ""

    @SerializedName("dossier")
    @Expose
    var dossier : Dossier = Dossier("")

    @SerializedName("axe")
    @Expose
    var axe : Axe = Axe("")

    @SerializedName("axe_valeur")
    @Expose
    var valeurAxe : AxeValeur = AxeValeur("")

    @SerializedName("msg_error")
    @Expose
    var msgError: String = ""

    @Ignore
    var defaultImage: String = ""

    /**
     * Copies every field, id and defaultImage included, so afterwards this instance takes over the
     * other's identity.
     */
    fun updateItemProperties(itemWithUpdatedData: Document){
        id = itemWithUpdatedData.id
        titre = itemWithUpdatedData.titre
        statut = itemWithUpdatedData.statut
        nature = itemWithUpdatedData.nature
        dossier = itemWithUpdatedData.dossier
        axe = itemWithUpdatedData.axe
        valeurAxe = itemWithUpdatedData.valeurAxe
        date_creation = itemWithUpdatedData.date_creation
        username = itemWithUpdatedData.username
        defaultImage = itemWithUpdatedData.defaultImage
        pagePdf = itemWithUpdatedData.pagePdf
        date_envoi = itemWithUpdatedData.date_envoi
        msgError = itemWithUpdatedData.msgError
    }

    override fun toString(): String {
        return "Document(titre=$titre)"
    }

    /**
     * Only titre is compared, so two documents with the same title but different ids are equal.
     */
    override fun equals(other: Any?): Boolean =
        this === other || other is Document && this.titre == other.titre

    override fun hashCode(): Int {
        return titre.hashCode()
    }

}
