/*
 * Declares Page storage that works on single pages or whole lists. Reads return all pages or one
 * document's pages through LoadPagesCallback, as a list or a no-data signal.
 */
package com.alletro.lib.data.repository.page

import com.alletro.lib.data.entities.Page

/**
 * Main entry point for accessing Page data
 */

interface PageDataSource {
    fun savePage(page: Page)
    fun savePageList(pageList: List<Page>)
    fun updatePage(page: Page)

    fun getAllPage(callback: LoadPagesCallback)
    fun getPageListByDocumentId(callback: LoadPagesCallback, documentId: String)

    fun deleteAllPages()
    fun deletePageList(pageList: List<Page>)

    interface LoadPagesCallback {

        fun onPageListLoaded(pageList: List<Page>)

        fun onDataNotAvailablePage()
    }
}
