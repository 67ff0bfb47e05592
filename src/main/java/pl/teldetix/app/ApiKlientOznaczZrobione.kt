/*
 * Marks one event as done with a POST and returns the next occurrence date that the response
 * reports, or null.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// Oznacz wykonanie. Zwraca datę następnego wystąpienia (powtarzalne) lub null.
internal suspend fun oznaczZrobione(c: Context, id: Int): Wynik<String?> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val req = Request.Builder().url("${Konfig.serwisUrl}/api/wydarzenia/$id/zrobione").header("Cookie", "hmm_sesja=$cookie")
        .post("".toRequestBody(null)).build()
    ApiKlient.klient.newCall(req).execute().use { r ->
        if (!r.isSuccessful) return@withContext Wynik.Blad("HTTP ${r.code}")
        val tekst = r.body?.string() ?: ""
        // A JSON null, a missing key, a non-primitive value or an unparsable body all give
        // Ok(null) rather than Blad.
        val nast = try {
            val o = ApiKlient.json.parseToJsonElement(tekst).jsonObject["nastepna_data"]
            (o as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
        } catch (e: Exception) {
            null
        }
        Wynik.Ok(nast)
    }
}
