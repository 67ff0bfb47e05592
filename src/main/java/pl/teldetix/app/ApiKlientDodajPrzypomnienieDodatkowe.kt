/*
 * Adds an extra reminder to event id, sent to the same endpoint as the absolute reminder but with
 * a mode and a minute count instead of a date.
 */
package pl.teldetix.app

import android.content.Context
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Dodaje przypomnienie dodatkowe o podanym trybie i liczbie minut. */
private suspend fun dodajPrzypomnienieDodatkowe(
    c: Context, tryb: String, minuty: Int, id: Int
): Wynik<Boolean> {
    val cookie = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    // The minute count is written as a bare JSON number, while the mode is placed inside quotes.
    val body = """{"tryb":"$tryb","minuty":$minuty}""".toRequestBody("application/json".toMediaType())
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/wydarzenia/$id/przypomnienia-dodatkowe")
        .header("Cookie", "hmm_sesja=$cookie").post(body).build()
    ApiKlient.klient.newCall(req).execute().use { r ->
        return if (r.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${r.code}")
    }
}
