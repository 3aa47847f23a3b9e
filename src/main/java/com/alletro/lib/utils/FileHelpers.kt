/*
 * Gives the app's photo and PDF files their place in a per-type folder, which directory creates
 * when it is missing, and deletes existing files by path. A new photo file is created at once with
 * a unique timestamped name, and its path is stored on the activity.
 */
package com.alletro.lib.utils

import android.content.Context
import android.os.Environment

import com.alletro.lib.di.base.views.BaseActivity

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileHelpers {

    /**
     * Cree un nouveau fichier image et garde son chemin dans [BaseActivity.currentPhotoPath].
     */
    @Throws(IOException::class)
    fun createImageFile(activity: BaseActivity): File {
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val storageDir = directory(activity, Environment.DIRECTORY_PICTURES)
        return File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir).apply {
            activity.currentPhotoPath = absolutePath
        }
    }

    /** Le fichier PDF du document */
    fun createPDFile(documentId: String, context: Context): File =
        File(directory(context, Environment.DIRECTORY_DOCUMENTS), "$documentId.pdf")

    fun exist(path: String): Boolean = path.isNotEmpty() && File(path).exists()

    fun removeFiles(paths: List<String>) {
        paths.filter { exist(it) }.forEach { File(it).delete() }
    }

    private fun directory(context: Context, type: String): File {
        // getExternalFilesDir gives null when external storage is unavailable, so the same type
        // name is then used as a folder under the internal files folder.
        val dir = context.getExternalFilesDir(type) ?: File(context.filesDir, type)
        if (!dir.exists()) dir.mkdirs()
        return dir
    }
}
