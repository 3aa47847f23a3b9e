/*
 * Room access to the dossier table: listing by username, lookup by id, replacing inserts, updates
 * and a full wipe.
 */
package com.alletro.lib.data.local.dossier

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.alletro.lib.data.entities.Dossier

@Dao
interface DossierDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDossier(vararg dossier: Dossier)

    @Query("select * from dossier where username = :username")
    fun getDossiers(username: String): List<Dossier>

    /**
     * Null when no dossier has this id.
     */
    @Query("select * from dossier where id = :id")
    fun getDossierById(id: String): Dossier?

    @Update
    fun updateDossier(vararg dossier: Dossier)

    /**
     * Removes every dossier, for all usernames.
     */
    @Query("DELETE FROM dossier")
    fun deleteAllDossiers()
}
