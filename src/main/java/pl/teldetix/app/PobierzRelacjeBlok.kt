/*
 * Synchronously fetches the Relacja list from the service's /api/relacje endpoint using the stored
 * session cookie, returning the outcome as Wynik.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

fun pobierzRelacjeBlok(context: Context): Wynik<List<Relacja>> {
    // Without a stored cookie, no request is sent and the caller gets Blad.
    val cookie = Sesja.cookie(context) ?: return Wynik.Blad("Niezalogowany")
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/relacje")
        .header("Cookie", "hmm_sesja=$cookie")
        .build()
    ApiKlient.klient.newCall(req).execute().use { r ->
        if (!r.isSuccessful) return Wynik.Blad("HTTP ${r.code}")
        val root = ApiKlient.json.parseToJsonElement(r.body!!.string()).jsonObject
        // A missing or non-array relacje field yields Ok with an empty list, not an error.
        val tablica = root["relacje"] as? JsonArray ?: return Wynik.Ok(emptyList())
        return Wynik.Ok(tablica.map { Relacja.zJson(it) })
    }
}
