/*
 * Posts one entry to a ticket as hand-built JSON, with the stored session cookie sent as
 * hmm_sesja, and returns Wynik.Ok(true) on success or Wynik.Blad with "Niezalogowany" or the HTTP
 * status.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// Dodaj wpis do zgłoszenia (komentarz/AI). POST /api/zgloszenia/{id}/wpis.
internal suspend fun dodajWpisZgloszenia(c: Context, tresc: String, jakoAi: Boolean, idZgl: Int): Wynik<Boolean> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    // Backslashes are doubled before quotes are escaped, so the backslash added before a quote is
    // not doubled again: a"b is sent as a\"b.
    val esc = tresc.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
    val cialo = "{\"tresc\":\"" + esc + "\",\"jako_ai\":" + (if (jakoAi) "true" else "false") + "}"
    val req = Request.Builder().url("${Konfig.serwisUrl}/api/zgloszenia/$idZgl/wpis").header("Cookie", "hmm_sesja=$cookie")
        .post(cialo.toRequestBody("application/json".toMediaType())).build()
    ApiKlient.klient.newCall(req).execute().use { resp ->
        if (!resp.isSuccessful) return@withContext Wynik.Blad("HTTP ${resp.code}")
        Wynik.Ok(true)
    }
}
