/*
 * Loads the user's reports with the session cookie and returns them in ListaZgloszen along with an
 * admin flag.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

// --- Moje zgłoszenia ---------------------------------------------

internal suspend fun pobierzZgloszenia(c: Context): Wynik<ListaZgloszen> {
    val cookie = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    val req = Request.Builder().url("${Konfig.serwisUrl}/api/zgloszenia").header("Cookie", "hmm_sesja=$cookie").build()
    ApiKlient.klient.newCall(req).execute().use { r ->
        if (!r.isSuccessful) return Wynik.Blad("HTTP ${r.code}")
        val root = ApiKlient.json.parseToJsonElement(r.body!!.string()).jsonObject
        // czy_admin must be exactly true or false text; otherwise admin is false.
        val admin = root["czy_admin"]?.jsonPrimitive?.content?.toBooleanStrictOrNull() ?: false
        // A missing zgloszenia field gives an empty list but keeps the parsed admin flag.
        val arr = root["zgloszenia"]?.jsonArray ?: return Wynik.Ok(ListaZgloszen(emptyList(), admin))
        return Wynik.Ok(ListaZgloszen(arr.map { Zgloszenie.zJson(it.jsonObject) }, admin))
    }
}
