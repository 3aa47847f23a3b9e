/*
 * Declares storage for Document records. The save, update and delete overloads that take a statut
 * and a callback report back through LoadDocumentsCallback, while the plain save and delete return
 * nothing. Reads filter by status and username, optionally with a limit, or by id. Counts arrive
 * through their own single-method callback.
 */
package com.alletro.lib.data.repository.document

import com.alletro.lib.data.entities.Document

/**
 * Main entry point for accessing Document data
 */
interface DocumentDataSource {
    fun saveDocument(document: Document)
    fun saveDocument(document: Document, statut: String, callback: LoadDocumentsCallback)
    fun updateDocument(document: Document, statut: String, callback: LoadDocumentsCallback)
    fun deleteDocument(document: Document)
    fun deleteDocument(document: Document, statut: String, callback: LoadDocumentsCallback)

    fun getDocumentsByStatutAndLimit(callback: LoadDocumentsCallback, statutDoc: String, limit: Int, username: String)
    fun getDocumentsByStatut(callback: LoadDocumentsCallback, statutDoc: String, username: String)
    fun getDocumentsById(callback: LoadDocumentsCallback, id: String)

    fun getCountDocument(keyword: String, callback: LoadCountDocumentsCallback, username: String)

    fun deleteAllDocuments()
    fun deleteDocumentOlderThanThreeMonths()

    interface LoadCountDocumentsCallback {
        // Receives the queried keyword together with its count, so one callback can tell apart the
        // answers to several keywords.
        fun onCountDocumentLoaded(keyword: String, count: Int)
    }

    interface LoadDocumentsCallback {
        fun onDocumentsLoaded(documents: List<Document>)

        fun onDocumentLoaded(document: Document)

        fun onDataNotAvailableDocument()
    }
}
