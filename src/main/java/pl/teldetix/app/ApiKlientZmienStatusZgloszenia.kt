/*
 * Posts a new status for the report with the given ID and tells only whether the server answered
 * with a success code.
 */
package pl.teldetix.app

import android.content.Context
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * POST /api/zgloszenia/:id/status — zmienia status zgłoszenia.
 *
 * @param status  nowy status zgłoszenia
 * @param idZgl   ID zgłoszenia do zaktualizowania
 */
suspend fun zmienStatusZgloszenia(context: Context, status: String, idZgl: Int): Wynik<Boolean> {
    // With no cookie, no request is sent and Niezalogowany is returned at once.
    val cookie = Sesja.cookie(context) ?: return Wynik.Blad("Niezalogowany")
    // For example, status zamkniete gives the body {"status":"zamkniete"}.
    val payload = """{"status":"$status"}"""
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/zgloszenia/$idZgl/status")
        .header("Cookie", "hmm_sesja=$cookie")
        .post(payload.toRequestBody("application/json".toMediaType()))
        .build()
    // use closes the response without reading its body; 404 gives Blad("HTTP 404"), and a network
    // failure in execute throws to the caller.
    return ApiKlient.klient.newCall(req).execute().use { r ->
        if (r.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${r.code}")
    }
}
