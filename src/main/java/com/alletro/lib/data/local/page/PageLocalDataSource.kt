/*
 * Puts PageDao behind the callback-style PageDataSource. Saves, updates and deletes are queued on
 * the disk executor with no completion signal. The two reads pass their query to one loader, which
 * runs it in the background and answers on the main thread. Pages fetched for a document come back
 * ordered by range.
 */
package com.alletro.lib.data.local.page

import com.alletro.lib.data.AppExecutors
import com.alletro.lib.data.entities.Page
import com.alletro.lib.data.repository.page.PageDataSource

/**
 * Concrete implementation of a [PageDataSource] as a db.
 */
class PageLocalDataSource private constructor(
    val appExecutors: AppExecutors,
    val pageDao: PageDao
) : PageDataSource {

    override fun savePage(page: Page) {
        appExecutors.diskIO.execute { pageDao.insertPage(page) }
    }

    override fun savePageList(pageList: List<Page>) {
        appExecutors.diskIO.execute { pageDao.insertPage(pageList) }
    }

    override fun updatePage(page: Page) {
        appExecutors.diskIO.execute { pageDao.updatePage(page) }
    }

    override fun getAllPage(callback: PageDataSource.LoadPagesCallback) {
        loadPages(callback) { pageDao.getAllPage() }
    }

    override fun getPageListByDocumentId(callback: PageDataSource.LoadPagesCallback, documentId: String) {
        // The DAO query has no ORDER BY, so the pages are sorted ascending by range here: stored
        // ranges 3, 1, 2 arrive as 1, 2, 3. The sort is stable, so pages with equal range keep the
        // order the database returned.
        loadPages(callback) { pageDao.getPageListByDocumentId(documentId).sortedBy { it.range } }
    }

    override fun deleteAllPages() {
        appExecutors.diskIO.execute { pageDao.deleteAllPages() }
    }

    override fun deletePageList(pageList: List<Page>) {
        appExecutors.diskIO.execute { pageDao.deletePages(pageList) }
    }

    /**
     * An empty result calls onDataNotAvailablePage; otherwise onPageListLoaded gets the list. Both
     * run on the main thread.
     */
    private fun loadPages(callback: PageDataSource.LoadPagesCallback, load: () -> List<Page>) {
        appExecutors.diskIO.execute {
            val pageList = load()
            appExecutors.mainThread.execute {
                if (pageList.isEmpty()) callback.onDataNotAvailablePage()
                else callback.onPageListLoaded(pageList)
            }
        }
    }

    companion object {
        private var INSTANCE: PageLocalDataSource? = null

        @JvmStatic
        fun getInstance(appExecutors: AppExecutors, pageDao: PageDao): PageLocalDataSource {
            synchronized(this) {
                if (INSTANCE == null) {
                    INSTANCE = PageLocalDataSource(appExecutors, pageDao)
                }
                return INSTANCE!!
            }
        }
    }
}
