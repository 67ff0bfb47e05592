/*
 * Reads the user's settings as a flat string map, authenticating with the stored session cookie on
 * the IO dispatcher. Unlike the other fetches it has no catch, so network errors, a null body and
 * malformed JSON are thrown to the caller instead of being returned as Blad.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

/**
 * Pobiera ustawienia użytkownika z serwera.
 * Endpoint: GET /api/ustawienia-uzytkownika - zwraca {ustawienia: {...}}
 */
suspend fun pobierzUstawieniaUzytkownika(c: Context): Wynik<Map<String, String>> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/ustawienia-uzytkownika")
        .header("Cookie", "hmm_sesja=$cookie")
        .build()
    ApiKlient.klient.newCall(req).execute().use { r ->
        if (!r.isSuccessful) Wynik.Blad("HTTP ${r.code}")
        else {
            val obj = ApiKlient.json.parseToJsonElement(r.body!!.string()).jsonObject
            // A response without an "ustawienia" object is treated as having no settings.
            val ust = obj["ustawienia"]?.jsonObject ?: return@use Wynik.Ok(emptyMap())
            val mapa = mutableMapOf<String, String>()
            for ((k, v) in ust) {
                // wartosci niebedace prostymi typami lub null sa pomijane
                val s = try {
                    // content gives the literal's text, so 5 becomes "5" and true becomes "true";
                    // objects and arrays make jsonPrimitive throw.
                    v.jsonPrimitive.takeUnless { it is JsonNull }?.content
                } catch (e: Exception) {
                    null
                }
                if (s != null) mapa[k] = s
            }
            Wynik.Ok(mapa)
        }
    }
}
