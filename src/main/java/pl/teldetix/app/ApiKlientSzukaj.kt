/*
 * Searches events by query with the session cookie, mapping each wyniki element to Wydarzenie; no
 * array gives an empty list.
 */
package pl.teldetix.app

import android.content.Context
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import okhttp3.Request

internal suspend fun ApiKlient.szukaj(c: Context, q: String): Wynik<List<Wydarzenie>> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/szukaj?q=${URLEncoder.encode(q, "UTF-8")}")
        .header("Cookie", "hmm_sesja=$cookie")
        .build()
    try {
        klient.newCall(req).execute().use { resp ->
            val raw = resp.body?.string() ?: return@use Wynik.Blad("Brak odpowiedzi")
            val obj = Json.parseToJsonElement(raw).jsonObject
            if (!resp.isSuccessful) return@use Wynik.Blad("HTTP ${resp.code}")
            Wynik.Ok(obj["wyniki"]?.jsonArray?.map { Wydarzenie.zJson(it) } ?: emptyList())
        }
    } catch (e: Exception) {
        // Network failures and JSON parsing errors end here as Blad with the exception message.
        // This includes a non-JSON body on an error status, since parsing precedes the status
        // check.
        Wynik.Blad(e.message ?: "Błąd sieci")
    }
}
