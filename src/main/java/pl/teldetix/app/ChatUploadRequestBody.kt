/*
 * Turns an attachment referenced by a ChatUpload into an OkHttp request body. contentType returns
 * the media type given at construction, and writeTo copies the bytes from the content resolver
 * stream straight into the sink without buffering the whole file.
 */
package pl.teldetix.app

import android.content.Context
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

/**
 * Streams the attachment from the content resolver, reopening it on every writeTo call.
 */
class ChatUploadRequestBody internal constructor(
    private val mediaType: MediaType,
    private val c: Context,
    private val chatUpload: ChatUpload
) : RequestBody() {
    override fun contentType(): MediaType = mediaType

    override fun writeTo(sink: BufferedSink) {
        // A null stream becomes an IOException, which fails the call.
        val input = c.contentResolver.openInputStream(chatUpload.uri)
            ?: throw IOException("Nie mozna odczytac zalacznika")
        // use closes the stream even when writeAll throws, so a failed upload does not leave the
        // resolver stream open.
        input.use { sink.writeAll(it.source()) }
    }
}
