/*
 * Synchronously fetches /api/statystyki with the stored session cookie and builds Statystyki from
 * the whole top-level JSON object.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

fun pobierzStatystykiBlok(context: Context): Wynik<Statystyki> {
    val cookie = Sesja.cookie(context) ?: return Wynik.Blad("Niezalogowany")
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/statystyki")
        .header("Cookie", "hmm_sesja=$cookie")
        .build()
    // execute blocks the calling thread, and use closes the response on both return paths.
    ApiKlient.klient.newCall(req).execute().use { r ->
        if (!r.isSuccessful) return Wynik.Blad("HTTP ${r.code}")
        val root = ApiKlient.json.parseToJsonElement(r.body!!.string()).jsonObject
        return Wynik.Ok(Statystyki.zJson(root))
    }
}
