/*
 * One interface joining the user, document and dossier data source contracts, so a single
 * implementation serves all three.
 */
package com.alletro.lib.data

import com.alletro.lib.data.repository.document.DocumentDataSource
import com.alletro.lib.data.repository.dossier.DossierDataSource
import com.alletro.lib.data.repository.user.UserDataSource

interface DataManager: UserDataSource, DocumentDataSource, DossierDataSource {

}
