/*
 * Fetches one event's details with the stored session cookie on the IO dispatcher. Every outcome
 * becomes a Wynik: Blad for no session, an empty body, an error status, a missing payload or any
 * thrown exception, and Ok with a parsed WydarzenieDetale otherwise.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

/**
 * Endpoint: GET /api/wydarzenia/:id
 * Zwraca szczegoly wydarzenia jako WydarzenieDetale.
 */
suspend fun pobierzSzczegoly(c: Context, id: Int): Wynik<WydarzenieDetale> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/wydarzenia/$id")
        .header("Cookie", "hmm_sesja=$cookie")
        .build()
    try {
        ApiKlient.klient.newCall(req).execute().use { r ->
            val body = r.body?.string() ?: return@withContext Wynik.Blad("Brak odpowiedzi")
            // The body is parsed before the status check, so a non-JSON error body throws and ends
            // in the catch with the parser's message, not the HTTP code.
            val json = Json.parseToJsonElement(body).jsonObject
            if (!r.isSuccessful) {
                // The server's "blad" text is preferred; without it, a 404 gives "HTTP 404".
                return@withContext Wynik.Blad(json["blad"]?.jsonPrimitive?.content ?: "HTTP ${r.code}")
            }
            val obj = json["wydarzenie"]?.jsonObject ?: return@withContext Wynik.Blad("Brak danych")
            Wynik.Ok(WydarzenieDetale.zJson(obj))
        }
    } catch (e: Exception) {
        Wynik.Blad(e.message ?: "Błąd sieci")
    }
}
