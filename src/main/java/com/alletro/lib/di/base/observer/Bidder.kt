/*
 * Base DocumentObserver whose handlers do nothing, so subclasses override only the events they
 * need. Only documentSended acts: it starts an upload through the global document manager,
 * whatever code it receives.
 */
package com.alletro.lib.di.base.observer

import com.alletro.lib.data.entities.Document
import com.alletro.lib.data.entities.Dossier
import com.alletro.lib.utils.GlobalInstances

open class Bidder: DocumentObserver {

    override fun documentAdded(document: Document) {
    }

    override fun selectedDossier(dossier: Dossier) {
    }

    override fun axeUpdated() {
    }

    override fun selectedAxe(axeId: String) {
    }

    override fun selectedvaleurAxe(valeurId: String) {
    }

    override fun documentSended(code: Int, document: Document) {
        GlobalInstances.documentManager.upLoadDocuments()
    }
}
