/*
 * Drives photo capture as a permission chain. checkCameraPermission leads to
 * checkExternalPermission, which leads to a dialog offering camera, gallery or cancel, and then
 * the matching intent is started. Each permission request returns without going further, so the
 * chain only resumes if the activity calls back in after the user grants access. Request codes
 * 2457, 2459 and 2456 tell the results apart in the activity.
 */
package com.alletro.lib.utils

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.alletro.lib.R
import com.alletro.lib.di.base.views.BaseActivity

import java.io.File
import java.io.IOException

object CameraUtils {

    private val TAG = javaClass.simpleName
    /**
     * Check permission for camera
     */
    fun checkCameraPermission(baseContext: BaseActivity) {
        if (ContextCompat.checkSelfPermission(baseContext, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED) {
            val permissions = arrayOf(Manifest.permission.CAMERA)
            // Only the camera permission is requested here. Storage is checked only once the
            // camera is already granted.
            ActivityCompat.requestPermissions(baseContext, permissions, 2457)
        } else {
            checkExternalPermission(baseContext)
        }
    }

    /**
     * Check permission for external
     */
    fun checkExternalPermission(baseContext: BaseActivity) {
        // Both write and read storage must be granted. Otherwise both are requested together under
        // code 2459.
        if (ContextCompat.checkSelfPermission(baseContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(baseContext, Manifest.permission.READ_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED
        ) {
            cameraGalleryAction(baseContext)
        } else {
            val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            ActivityCompat.requestPermissions(baseContext, perms, 2459)
        }
    }

    /**
     * Choose between camera or gallery
     */
    private fun cameraGalleryAction(baseContext: BaseActivity) {
        val builder = AlertDialog.Builder(baseContext)
        // The Cancel button only dismisses the dialog, so nothing is started.
        builder.setMessage(baseContext.getString(R.string._action_photo_title))
            .setPositiveButton(baseContext.getString(R.string._action_photo),
                { dialog, id ->
                    dialog.dismiss()
                    dispatchTakePictureIntent(baseContext)
                })
            .setNegativeButton(baseContext.getString(R.string._action_gallery),
                { dialog, id ->
                    dialog.dismiss()
                    dispatchGalleryIntent(baseContext)
                })
            .setNeutralButton(baseContext.getString(R.string._action_annuler)
                , { dialog, id ->
                    dialog.dismiss()

                })
        val alertDialog = builder.create()
        alertDialog.show()
    }


    /**
     * Action to open camera
     */
    internal fun dispatchTakePictureIntent(baseContext: BaseActivity) {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Outer catch: if no app handles ACTION_IMAGE_CAPTURE, nothing is started and no error is
        // shown.
        try {
            var photoFile: File? = null
            try {
                photoFile = FileHelpers.createImageFile(baseContext)
            } catch (e: IOException) {
                Log.e(TAG,"Shit: ",e)
            }

            // If creating the file threw IOException, photoFile stays null and the camera is not
            // launched.
            if (photoFile != null) {
                // The authority must match the FileProvider declared in the manifest, or
                // getUriForFile throws.
                val photoURI = FileProvider.getUriForFile(
                    baseContext,
                    baseContext.packageName + ".fileprovider",
                    photoFile
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                // Code 2457 also names the camera permission request. That result comes back
                // through onRequestPermissionsResult rather than onActivityResult.
                baseContext.startActivityForResult(takePictureIntent, 2457)
            }
        } catch (e: ActivityNotFoundException) {

        }
    }

    /**
     * Action to open gallery
     */
    internal fun dispatchGalleryIntent(baseContext: BaseActivity) {
        FileHelpers.createImageFile(baseContext)
        val photoPickerIntent = Intent(Intent.ACTION_PICK)
        // ACTION_PICK with the image MIME type limits the picker to images. The chosen item
        // returns under code 2456.
        photoPickerIntent.type = "image/*"
        baseContext.startActivityForResult(photoPickerIntent, 2456)
    }
}
