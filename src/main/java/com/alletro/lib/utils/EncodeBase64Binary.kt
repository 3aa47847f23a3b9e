/*
 * Reads the whole file at a path into memory and returns it as single-line Base64 text.
 */
package com.alletro.lib.utils

import android.util.Base64

import java.io.File

object EncodeBase64Binary {

    fun encodeFileToBase64Binary(path: String): String =
        Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)
}
