/*
 * Uploads audio bytes as a voice comment on an event, sent as a multipart form with a single part
 * "plik" typed audio/aac; without a stored session cookie it returns Wynik.Blad("Niezalogowany")
 * and makes no request.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun uploadKomentarzGlosowy(c: Context, filename: String, bytes: ByteArray, id: Int): Wynik<Boolean> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("plik", filename,
            bytes.toRequestBody("audio/aac".toMediaType())).build()
    val req = Request.Builder().url("${Konfig.serwisUrl}/api/wydarzenia/$id/komentarze/audio")
        .header("Cookie", "hmm_sesja=$cookie").post(body).build()
    // use closes the response; a 403 becomes Wynik.Blad("HTTP 403"), while an IOException thrown
    // by execute() is not caught and reaches the caller.
    ApiKlient.klient.newCall(req).execute().use { r ->
        if (r.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${r.code}")
    }
}
