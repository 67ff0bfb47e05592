/*
 * Fetches the user's settings from the service on the IO dispatcher, using the stored session
 * cookie, and returns the configured time intervals in minutes. Without a cookie it returns an
 * error and makes no request.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

suspend fun pobierzInterwaly(c: Context): Wynik<List<Int>> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/ustawienia-uzytkownika")
        .header("Cookie", "hmm_sesja=$cookie").build()
    ApiKlient.klient.newCall(req).execute().use { r ->
        if (!r.isSuccessful) return@withContext Wynik.Blad("HTTP ${r.code}")
        val j = ApiKlient.json.parseToJsonElement(r.body!!.string()).jsonObject
        val raw = j["ustawienia"]?.jsonObject?.get("interwaly_czasowe")?.jsonPrimitive?.content
        val lista = try {
            // The setting is itself a JSON string holding an array of objects, each with a minuty
            // field. A missing field or a non-integer value throws, and the catch turns that into
            // an empty list.
            if (raw != null) ApiKlient.json.parseToJsonElement(raw).jsonArray.map { it.jsonObject["minuty"]!!.jsonPrimitive.content.toInt() } else emptyList()
        } catch (e: Exception) { emptyList<Int>() }
        // An absent, empty or unparseable setting falls back to the fixed defaults. A real list is
        // sorted, so [60, 15] becomes [15, 60].
        Wynik.Ok(if (lista.isEmpty()) listOf(15, 30, 45, 60, 120, 360, 720, 1440) else lista.sorted())
    }
}
