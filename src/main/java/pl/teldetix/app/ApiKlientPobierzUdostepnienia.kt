/*
 * Loads the people an event is shared with, sending the stored session cookie on the IO
 * dispatcher. Only a missing cookie gives Blad. An empty body, an error status, a parse failure or
 * a network exception all give Ok with an empty list, so callers see these the same as having no
 * shares.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

/** Pobiera liste osob z ktorymi udostepniono to wydarzenie. */
suspend fun pobierzUdostepnienia(
    c: Context, id: Int
): Wynik<List<UdostepnionaOsoba>> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/wydarzenia/$id/udostepnienia")
        .header("Cookie", "hmm_sesja=$cookie")
        .build()
    try {
        ApiKlient.klient.newCall(req).execute().use { r ->
            val body = r.body?.string() ?: return@withContext Wynik.Ok(emptyList())
            if (!r.isSuccessful) return@withContext Wynik.Ok(emptyList())  // traktuj jako brak udostepnien
            val root = ApiKlient.json.parseToJsonElement(body).jsonObject
            // A missing "udostepniono" key also yields an empty list; each element is built by
            // UdostepnionaOsoba.zJson.
            val list = root["udostepniono"]?.jsonArray?.map { UdostepnionaOsoba.zJson(it) } ?: emptyList()
            Wynik.Ok(list)
        }
    } catch (e: Exception) { Wynik.Ok(emptyList()) }
}
