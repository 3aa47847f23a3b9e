/*
 * Stores and reads documents and their pages for the repository, wrapping the document and page
 * DAOs. List queries go through `loadDocuments`, which calls `onDataNotAvailableDocument` for an
 * empty result and `onDocumentsLoaded` otherwise; the save, update and delete variants with a
 * callback write first and then reload the documents of one status in the same background task.
 * Deletion always goes through `removeDocument`, so page rows and files leave with the document.
 * One shared instance comes from `getInstance`, and the callback-less save notifies
 * `actioneerDocumentLocal`.
 */
package com.alletro.lib.data.local.document

import com.alletro.lib.data.AppExecutors
import com.alletro.lib.data.entities.Document
import com.alletro.lib.data.local.page.PageDao
import com.alletro.lib.data.repository.document.DocumentDataSource
import com.alletro.lib.di.base.observer.Auctioneer
import com.alletro.lib.di.base.observer.AuctioneerSubject
import com.alletro.lib.di.base.observer.Bidder
import com.alletro.lib.utils.FileHelpers
import com.alletro.lib.utils.GlobalInstances

import java.util.Calendar

/**
 * Concrete implementation of a [DocumentDataSource] as a db.
 * DAO work runs on [AppExecutors.diskIO], callbacks on [AppExecutors.mainThread].
 */
class DocumentLocalDataSource private constructor(
    val appExecutors: AppExecutors,
    val documentDao: DocumentDao,
    val pageDao: PageDao
) : DocumentDataSource {

    /**
     * Notified only by the callback-less `saveDocument`; its `Bidder` listener is registered once,
     * when `getInstance` creates the instance.
     */
    val actioneerDocumentLocal: AuctioneerSubject = Auctioneer()

    override fun saveDocument(document: Document) {
        appExecutors.diskIO.execute {
            documentDao.insertDocument(document)
            // Posted only after the insert has returned, so a listener reading the database can
            // already see the new row.
            appExecutors.mainThread.execute { actioneerDocumentLocal.notifyNewDocument(document) }
        }
    }

    override fun saveDocument(document: Document, statut: String, callback: DocumentDataSource.LoadDocumentsCallback) {
        // The username is read on the calling thread when the method is called, not later on the
        // disk thread, so the reload uses the user current at call time.
        val username = GlobalInstances.user.username
        loadDocuments(callback) {
            // The insert and the reload run in one background task, so the returned list already
            // includes the new document when its status matches `statut`.
            documentDao.insertDocument(document)
            documentDao.getDocumentByStatut(statut, username)
        }
    }

    override fun updateDocument(document: Document, statut: String, callback: DocumentDataSource.LoadDocumentsCallback) {
        val username = GlobalInstances.user.username
        loadDocuments(callback) {
            documentDao.updateDocument(document)
            documentDao.getDocumentByStatut(statut, username)
        }
    }

    override fun deleteDocument(document: Document) {
        // `removeDocument` runs DAO calls and file removal, so it is always queued on the disk
        // executor.
        appExecutors.diskIO.execute { removeDocument(document) }
    }

    override fun deleteDocument(document: Document, statut: String, callback: DocumentDataSource.LoadDocumentsCallback) {
        val username = GlobalInstances.user.username
        loadDocuments(callback) {
            removeDocument(document)
            documentDao.getDocumentByStatut(statut, username)
        }
    }

    override fun getDocumentsByStatutAndLimit(callback: DocumentDataSource.LoadDocumentsCallback, statutDoc: String, limit: Int, username: String) {
        loadDocuments(callback) { documentDao.getDocumentByStatutAndLimit(statutDoc, username, limit) }
    }

    override fun getDocumentsByStatut(callback: DocumentDataSource.LoadDocumentsCallback, statutDoc: String, username: String) {
        loadDocuments(callback) { documentDao.getDocumentByStatut(statutDoc, username) }
    }

    override fun getDocumentsById(callback: DocumentDataSource.LoadDocumentsCallback, id: String) {
        appExecutors.diskIO.execute {
            val document = documentDao.getDocumentById(id)
            appExecutors.mainThread.execute {
                // A missing id reaches the caller as `onDataNotAvailableDocument`, the same signal
                // as an empty list.
                if (document == null) callback.onDataNotAvailableDocument()
                else callback.onDocumentLoaded(document)
            }
        }
    }

    override fun getCountDocument(keyword: String, callback: DocumentDataSource.LoadCountDocumentsCallback, username: String) {
        appExecutors.diskIO.execute {
            val count = documentDao.getCountDocument(keyword, username)
            // The status is passed back with the count so one callback can tell several count
            // requests apart.
            appExecutors.mainThread.execute { callback.onCountDocumentLoaded(keyword, count) }
        }
    }

    override fun deleteAllDocuments() {
        appExecutors.diskIO.execute {
            // Each document is removed with its pages' rows and files; the final `deleteAllPages`
            // then clears any page rows left over.
            documentDao.getDocuments().forEach { removeDocument(it) }
            pageDao.deleteAllPages()
        }
    }

    override fun deleteDocumentOlderThanThreeMonths() {
        // The cutoff is computed on the calling thread: now minus three calendar months, read
        // below as epoch milliseconds.
        val threeMonthsAgo = Calendar.getInstance()
        threeMonthsAgo.add(Calendar.MONTH, -3)
        appExecutors.diskIO.execute {
            // Only documents with status STATUT_ENVOYER whose date_envoi, read as a number, is
            // below the cutoff are removed.
            documentDao.getDocuments("STATUT_ENVOYER", threeMonthsAgo.timeInMillis).forEach { removeDocument(it) }
        }
    }

    /** Deletes the document, its pages' rows and its files (page images and PDF); on diskIO. */
    private fun removeDocument(document: Document) {
        // Pages are read before any deletion so their file links are still known after their rows
        // are gone.
        val pages = pageDao.getPageListByDocumentId(document.id)
        pageDao.deletePages(pages)
        documentDao.deleteDocument(document)
        // Files are removed last: each page's link plus the document's PDF.
        FileHelpers.removeFiles(pages.map { it.link } + document.pagePdf)
    }

    private fun loadDocuments(callback: DocumentDataSource.LoadDocumentsCallback, load: () -> List<Document>) {
        appExecutors.diskIO.execute {
            val documents = load()
            appExecutors.mainThread.execute {
                // An empty list never reaches `onDocumentsLoaded`; it is reported as
                // `onDataNotAvailableDocument`.
                if (documents.isEmpty()) callback.onDataNotAvailableDocument()
                else callback.onDocumentsLoaded(documents)
            }
        }
    }

    companion object {
        private var INSTANCE: DocumentLocalDataSource? = null

        @JvmStatic
        fun getInstance(appExecutors: AppExecutors, documentDao: DocumentDao, pageDao: PageDao): DocumentLocalDataSource {
            synchronized(this) {
                if (INSTANCE == null) {
                    INSTANCE = DocumentLocalDataSource(appExecutors, documentDao, pageDao).apply {
                        // Bidder uploads the next outbox document once one is sent
                        actioneerDocumentLocal.register(Bidder())
                    }
                }
                // Non-null here because the branch above assigns it inside the same lock.
                return INSTANCE!!
            }
        }
    }
}
