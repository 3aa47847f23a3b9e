/*
 * Room access to page rows, which belong to a document through documentId; pages can be written
 * singly or in bulk, deleted as a list, or wiped.
 */
package com.alletro.lib.data.local.page

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.alletro.lib.data.entities.Page

@Dao
interface PageDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPage(vararg page: Page)

    /**
     * Bulk variant of the vararg insert, with the same replace-on-conflict rule.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPage(pageList: List<Page>)

    @Delete
    fun deletePages(pageList: List<Page>)

    @Update
    fun updatePage(vararg page: Page)

    @Query("DELETE FROM page")
    fun deleteAllPages()

    @Query("select * from page WHERE documentId = :documentId")
    fun getPageListByDocumentId(documentId: String): List<Page>

    @Query("select * from page")
    fun getAllPage(): List<Page>
}
