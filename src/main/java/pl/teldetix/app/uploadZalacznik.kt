/*
 * Sends a file to an event's attachments endpoint on the IO dispatcher, with the session cookie as
 * hmm_sesja; any 2xx status gives Wynik.Ok(true), and any other status gives Wynik.Blad with the
 * code.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Wysyła plik jako załącznik do wydarzenia (multipart, pole "plik").
 */
internal suspend fun uploadZalacznik(c: Context, filename: String, bytes: ByteArray, id: Int): Wynik<Boolean> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("plik", filename,
            bytes.toRequestBody("application/octet-stream".toMediaType())).build()
    val req = Request.Builder().url("${Konfig.serwisUrl}/api/wydarzenia/$id/zalaczniki/plik")
        .header("Cookie", "hmm_sesja=$cookie").post(body).build()
    ApiKlient.klient.newCall(req).execute().use { r ->
        if (r.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${r.code}")
    }
}
