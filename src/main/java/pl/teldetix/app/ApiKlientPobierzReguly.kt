/*
 * Fetches the user's settings over HTTP on the IO dispatcher with the session cookie, then reads
 * the regularity rules, which are stored as a JSON text inside the "reguly_regularnosci" setting,
 * into ReguleRegularnosci items. A missing cookie or an unsuccessful status gives Wynik.Blad.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

/** Reguły regularności z ustawień użytkownika (jednostka + liczba). */
suspend fun ApiKlient.pobierzReguly(c: Context): Wynik<List<ReguleRegularnosci>> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/ustawienia-uzytkownika")
        .header("Cookie", "hmm_sesja=$cookie")
        .build()
    ApiKlient.klient.newCall(req).execute().use { r ->
        if (!r.isSuccessful) return@withContext Wynik.Blad("HTTP ${r.code}")
        val j = ApiKlient.json.parseToJsonElement(r.body!!.string()).jsonObject
        val surowe = j["ustawienia"]?.jsonObject?.get("reguly_regularnosci")?.jsonPrimitive?.content
        // Reguły są zapisane jako tekst JSON; błędny zapis daje pustą listę
        val reguly: List<ReguleRegularnosci> = try {
            // Any failure drops every rule, not just the bad one. This covers text that is not an
            // array, an item without jednostka or liczba, and a liczba that is not an integer. For
            // example, [{"jednostka":"dzien","liczba":"x"}] gives an empty list.
            if (surowe == null) emptyList() else (ApiKlient.json.parseToJsonElement(surowe) as JsonArray).map {
                val o = it.jsonObject
                ReguleRegularnosci(o["jednostka"]!!.jsonPrimitive.content, o["liczba"]!!.jsonPrimitive.content.toInt())
            }
        } catch (e: Exception) {
            emptyList()
        }
        Wynik.Ok(reguly)
    }
}
