package com.alletro.lib.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {

    fun currentTimeToLong(): Long = System.currentTimeMillis()

    fun currentDateToString(): String =
        SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE).format(Date())

    /** Date en millisecondes (texte) vers "dd/MM/yyyy HH:mm", "" quand elle est vide */
    fun convertLongToTime(time: String): String {
        val millis = time.toLongOrNull() ?: return ""
        return SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE).format(Date(millis))
    }
}
