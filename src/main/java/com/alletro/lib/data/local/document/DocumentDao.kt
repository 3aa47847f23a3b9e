/*
 * Room queries over the document table, mostly scoped to one username and one statut value;
 * inserts replace rows on key conflict, and the single lookup returns null when no row matches.
 */
package com.alletro.lib.data.local.document

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.alletro.lib.data.entities.Document

@Dao
interface DocumentDao {
    /**
     * date_creation is ordered as stored, without the integer cast that the date_envoi query
     * applies.
     */
    @Query("select * from document WHERE username = :username ORDER BY date_creation DESC")
    fun getDocuments(username: String): List<Document>
    @Query("select * from document")
    fun getDocuments(): List<Document>

    @Query("select * from document WHERE statut = :statut AND username = :username")
    fun getDocumentByStatut(statut: String,username: String): List<Document>

    /**
     * SQLite treats a negative limit as no limit, so -1 returns every match.
     */
    @Query("select * from document WHERE statut = :statut AND username = :username limit :limit")
    fun getDocumentByStatutAndLimit(statut: String,username: String,limit: Int): List<Document>

    @Query("select * from document WHERE statut = :statut AND username = :username AND nature = :nature")
    fun getDocumentByStatutAndNature(statut: String,nature: String,username: String): List<Document>

    @Query("select COUNT(id) from document WHERE statut = :statut AND username = :username")
    fun getCountDocument(statut: String,username: String): Int

    /**
     * date_envoi is cast to an integer so the comparison is numeric; compared as text, "9" would
     * sort after "10".
     */
    @Query("select * from document WHERE statut = :statut AND CAST(date_envoi AS INTEGER) < :dateEnvoi")
    fun getDocuments(statut: String, dateEnvoi: Long): List<Document>

    /**
     * Returns null when no row has this id.
     */
    @Query("select * from document WHERE id = :id")
    fun getDocumentById(id: String): Document?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDocument(document: Document)

    @Update
    fun updateDocument(vararg document: Document)

    @Delete
    fun deleteDocument(document: Document)
}
