/*
 * Shows alert dialogs on whatever activity GlobalInstances currently holds. Every builder call is
 * null-safe, so with no activity the builder is null and nothing is shown.
 */
package com.alletro.lib.utils

import android.content.DialogInterface
import android.util.Log

import androidx.appcompat.app.AlertDialog

import com.alletro.lib.R

object AlertHelper {
    fun showMessageReConnectConfirmation() {
        Log.e("AlertHelper", GlobalInstances.activity.toString())

        // Not cancelable, so it closes only through one of its two buttons.
        val builder = GlobalInstances.activity?.let {
            AlertDialog.Builder(it)
        }
            ?.setMessage(GlobalInstances.activity?.getString(R.string.popup_reconnecte_title))
            ?.setCancelable(false)
            ?.setPositiveButton(
                GlobalInstances.activity?.getString(R.string.popup_reconnecte_ok),
                DialogInterface.OnClickListener { dialog, id ->
                    dialog.dismiss()
                    // The positive button logs out and opens the login screen. The neutral button
                    // only dismisses the dialog.
                    GlobalInstances.activity?.run { logoutFromFragmentActivity() }
                })
            ?.setNeutralButton(
                GlobalInstances.activity?.getString(R.string.popup_reconnecte_ko),
                DialogInterface.OnClickListener { dialog, id ->
                    dialog.dismiss()
                })

        Log.e("AlertHelper", builder.toString())

        builder
            ?.create()
            ?.show()
    }


    /**
     * Shows a non-cancelable alert with the given message and an OK button.
     */
    fun showAlert(message: String) {

        // Uses the stacked button style, unlike the reconnect dialog.
        val builder: AlertDialog.Builder? = GlobalInstances.activity?.let {
            AlertDialog.Builder(it, R.style.StackedAlertDialogStyle)
        }
            ?.setMessage(message)
            ?.setCancelable(false)
            ?.setPositiveButton(android.R.string.ok,
                DialogInterface.OnClickListener { dialog, id ->
                    dialog.cancel()
                })


        builder
            ?.create()
            ?.show()
    }
}
