/*
 * Fetches the comments of one event on the IO dispatcher, with the session cookie. Each element of
 * the komentarze array is mapped through Komentarz.zJson, and any exception becomes an error
 * carrying its message.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import okhttp3.Request

/** Komentarze jednego wydarzenia. */
suspend fun pobierzKomentarze(c: Context, id: Int): Wynik<List<Komentarz>> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val req = Request.Builder().url("${Konfig.serwisUrl}/api/wydarzenia/$id/komentarze").header("Cookie", "hmm_sesja=$cookie").build()
    try {
        ApiKlient.klient.newCall(req).execute().use { r ->
            val body = r.body?.string() ?: return@withContext Wynik.Blad("Brak odpowiedzi")
            // The body is parsed before the status is checked. A non-JSON error body therefore
            // throws, and the caught message replaces the HTTP code.
            val j = Json.parseToJsonElement(body).jsonObject
            if (!r.isSuccessful) Wynik.Blad("HTTP ${r.code}")
            else Wynik.Ok((j["komentarze"]?.jsonArray?.map { Komentarz.zJson(it.jsonObject) }) ?: emptyList())
        }
    } catch (e: Exception) { Wynik.Blad(e.message ?: "Błąd sieci") }
}
