package pl.teldetix.app

import android.net.Uri

/** Załącznik do wysyłki czatu. */
data class ChatUpload(val uri: Uri, val filename: String, val mime: String)
