/*
 * Uploads documents whose statut is STATUT_BOITE_ENVOI, one per run. upLoadDocuments builds the
 * local data source and asks it for the user's matching documents with this object as callback,
 * and onDocumentsLoaded then uploads the first one. The upload encodes the PDF to base64, checks
 * its size and posts it asynchronously. On the result it rewrites statut, dates and error message
 * before saving the document and notifying listeners. The companion flag isUploading stops a
 * second upload from starting until the current one ends, and analytics events record each attempt
 * and outcome.
 */
package com.alletro.lib.data.remote.document

import android.os.Bundle
import android.util.Log

import com.alletro.lib.R
import com.alletro.lib.data.entities.Document
import com.alletro.lib.data.entities.User
import com.alletro.lib.data.local.document.DocumentLocalDataSource
import com.alletro.lib.data.remote.ApiService
import com.alletro.lib.data.remote.dto.AxeDTO
import com.alletro.lib.data.remote.dto.AxeValeurDTO
import com.alletro.lib.data.remote.dto.DocumentDTO
import com.alletro.lib.data.repository.document.DocumentDataSource
import com.alletro.lib.utils.Analytics
import com.alletro.lib.utils.DateUtils
import com.alletro.lib.utils.EncodeBase64Binary
import com.alletro.lib.utils.GlobalInstances
import com.alletro.lib.utils.PDFConfig
import com.alletro.lib.utils.StringUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DocumentManager : DocumentDataSource.LoadDocumentsCallback {

    /**
     * Set by upLoadDocuments; the load callbacks do nothing while it is null.
     */
    private var documentLocalDataSource: DocumentLocalDataSource? = null
    private val TAG = javaClass.simpleName
    private val CALL_API_SCAN = "call_api_scan"
    private val CALL_API_SCAN_ERROR = "call_api_scan_error"

    /**
     * Because the flag lives in the companion, all instances share it, so two managers still
     * upload only one document at a time.
     */
    companion object {
        /**
         * [isUploading] pour ne pas faire la demande de scanne repetitive
         */
        var isUploading = false
    }

    fun upLoadDocuments() {
        val documentDao = GlobalInstances.db?.documentDao()
        // Stays null when the database or its document DAO is missing, which skips the lookup
        // below.
        documentLocalDataSource =
            if (documentDao == null) null
            else DocumentLocalDataSource.getInstance(
                GlobalInstances.appExecutors,
                documentDao, GlobalInstances.db!!.pageDao()
            )
        // Results come back through onDocumentsLoaded or onDataNotAvailableDocument on this
        // object.
        documentLocalDataSource?.getDocumentsByStatut(
            this,
            "STATUT_BOITE_ENVOI",
            GlobalInstances.user.username
        )
    }

    fun upLoadDocument(document: Document, documentLocalDataSource: DocumentLocalDataSource) {
        // Every exit resets the flag: the size-limit return, both callbacks and the catch block.
        // While a call is in flight, further calls return at once.
        if (isUploading) return
        isUploading = true
        try {
            var axeValeurList: List<AxeValeurDTO> = listOf()
            // The axe value is sent only when its id is non-empty; otherwise the DTO carries an
            // empty list.
            if (document.valeurAxe.id.isNotEmpty()) {
                axeValeurList = listOf(
                    AxeValeurDTO(
                        document.axe.id,
                        document.valeurAxe.id,
                        document.valeurAxe.intitule,
                        AxeDTO(document.axe.id)
                    )
                )
                Log.d(TAG, axeValeurList.toString())
            }
            val apiService = ApiService.RemoteService.getClientScan().create(ApiDocumentService::class.java)

            val pdfBase64 = EncodeBase64Binary.encodeFileToBase64Binary(document.pagePdf)

            // The limit applies to the encoded text, which is about 4/3 the size of the file: a
            // 3,000,000-byte PDF yields 4,000,000 characters. An oversized document goes back to
            // STATUT_BROUILLON with a fresh date_creation and an error message, and no request is
            // sent.
            if (pdfBase64.length > PDFConfig.MAX_WEIGHT_BYTES_PDF) {
                document.msgError = GlobalInstances.activity?.getString(R.string.error_pdf_size) ?: ""
                document.date_creation = DateUtils.currentTimeToLong().toString()
                document.statut = "STATUT_BROUILLON"
                documentLocalDataSource.saveDocument(document)
                isUploading = false
                return
            }
            val documentDTO =
                DocumentDTO(document.titre, document.nature, document.dossier.id, axeValeurList, pdfBase64)
            // The token comes from a new User's preferences rather than from GlobalInstances.user.
            val call: Call<Void> = apiService.upLoadDocument(StringUtils.getBearerToken(User().getTokenFromPreferences()), documentDTO)

            // Logs the attempt before sending, with code 200 and an empty body; the callbacks log
            // the real outcome.
            sendDataToFirebase(call, pdfBase64, document, documentDTO, "", 200, CALL_API_SCAN)

            // enqueue returns at once, and the flag stays set until one of the callbacks runs.
            call.enqueue(object : Callback<Void> {
                override fun onFailure(call: Call<Void>, t: Throwable) {
                    // A transport failure has no HTTP code, so the throwable's hash code fills
                    // that slot in the message and in the notification.
                    document.msgError = GlobalInstances.activity?.getString(R.string.error_msg_scan_api, t.hashCode().toString(), t.message) ?: ""
                    document.date_creation = DateUtils.currentTimeToLong().toString()
                    document.statut = "STATUT_BROUILLON"
                    documentLocalDataSource.saveDocument(document)
                    documentLocalDataSource.actioneerDocumentLocal.notifySendDocument(t.hashCode(), document)
                    isUploading = false
                    sendDataToFirebase(call, pdfBase64, document, documentDTO, t.message.toString(), t.hashCode(), CALL_API_SCAN_ERROR)
                }

                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    // Success records date_envoi and clears any earlier error; date_creation is
                    // left as it was.
                    if (response.isSuccessful) {
                        document.msgError = ""
                        document.date_envoi = DateUtils.currentTimeToLong().toString()
                        document.statut = "STATUT_ENVOYER"
                        documentLocalDataSource.saveDocument(document)
                    } else {
                        // 401 falls outside this range; by the time it arrives here,
                        // HttpInterceptor has already tried a token refresh. For example, 403 gets
                        // the rights message, while 401 or 500 gets the server's reason phrase.
                        if (response.code() in 402..499) {
                            val droitError =
                                GlobalInstances.activity?.getString(R.string.error_msg_scan_api_droit)
                            document.msgError =
                                GlobalInstances.activity?.getString(
                                    R.string.error_msg_scan_api,
                                    response.code().toString(),
                                    droitError
                                ) ?: ""
                        } else {
                            document.msgError =
                                GlobalInstances.activity?.getString(
                                    R.string.error_msg_scan_api,
                                    response.code().toString(),
                                    response.message()
                                ) ?: ""
                        }
                        document.date_creation = DateUtils.currentTimeToLong().toString()
                        document.statut = "STATUT_BROUILLON"
                        documentLocalDataSource.saveDocument(document)
                    }
                    // Listeners get the HTTP code on success and on failure alike.
                    documentLocalDataSource.actioneerDocumentLocal.notifySendDocument(response.code(), document)
                    isUploading = false
                    sendDataToFirebase(call, pdfBase64, document, documentDTO, "", response.code(), CALL_API_SCAN)
                }
            })
        } catch (e: Exception) {
            // Runs only for errors thrown before or during enqueueing, such as encoding or client
            // building; failures of the request itself arrive in onFailure.
            val params: Bundle = Bundle()
            params.putString("api_date", DateUtils.currentDateToString())
            params.putString("id_chiffre_dossier", document.dossier.id)
            params.putString("api_body", e.message.toString())
            GlobalInstances.activity?.let {
                Analytics.trackEvent(
                    context = it,
                    event = CALL_API_SCAN,
                    bundle = params
                )
            }
            isUploading = false
            document.msgError =
                GlobalInstances.activity?.getString(R.string.error_msg_scan_api, "500", e.message.toString()) ?: ""
            document.date_creation = DateUtils.currentTimeToLong().toString()
            document.statut = "STATUT_BROUILLON"
            documentLocalDataSource.saveDocument(document)
            // This path reports the fixed code 666, where the callbacks report an HTTP code or a
            // hash code.
            documentLocalDataSource.actioneerDocumentLocal.notifySendDocument(666, document)
        }
    }

    /**
     * Builds the analytics bundle and tracks it only when an activity is available. It records the
     * host rather than the full URL, and the PDF size as the base64 length. Callers ignore the
     * returned bundle.
     */
    private fun sendDataToFirebase(
        call: Call<Void>,
        pdfBase64: String,
        document: Document,
        documentDTO: DocumentDTO,
        body: String,
        code: Int,
        type: String
    ): Bundle {
        val params = Bundle()
        params.putString("api_date", DateUtils.currentDateToString())
        params.putString("api_url", call.request().url().host())
        params.putString("pdf_taille", pdfBase64.length.toString())
        params.putString("id_chiffre_dossier", document.dossier.id)
        params.putString("api_parameters", documentDTO.toString())
        params.putString("api_body", body)
        params.putString("api_code", code.toString())
        GlobalInstances.activity?.let { Analytics.trackEvent(context = it, event = type, bundle = params) }
        return params
    }

    /**
     * Only the first document is uploaded; the rest wait for a later upLoadDocuments run.
     */
    override fun onDocumentsLoaded(documents: List<Document>) {
        if (documents.isNotEmpty())
            this.documentLocalDataSource?.let { upLoadDocument(documents[0], it) }
    }

    override fun onDocumentLoaded(document: Document) {
        documentLocalDataSource?.let { upLoadDocument(document, it) }
    }

    /**
     * Nothing is uploaded when no matching document exists.
     */
    override fun onDataNotAvailableDocument() {

    }

}
