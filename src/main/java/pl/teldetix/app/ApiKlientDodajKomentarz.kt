/*
 * Posts a comment on event id as a hand-built JSON body; any 2xx reply gives Ok(true), anything
 * else an HTTP code error.
 */
package pl.teldetix.app

import android.content.Context
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

private suspend fun dodajKomentarz(c: Context, tresc: String, id: Int): Wynik<Boolean> {
    val cookie = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    // Backslashes are doubled first so the ones added for quotes and newlines are not doubled
    // again; a"b becomes a\"b.
    val tEsc = tresc.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
    val body = "{\"tresc\":\"$tEsc\"}".toRequestBody("application/json".toMediaType())
    val req = Request.Builder().url("${Konfig.serwisUrl}/api/wydarzenia/$id/komentarze")
        .header("Cookie", "hmm_sesja=$cookie").post(body).build()
    ApiKlient.klient.newCall(req).execute().use { r ->
        return if (r.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${r.code}")
    }
}
