/*
 * Sends a POST with the session cookie to get a link token for event id, and returns the token
 * string from the JSON reply.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

suspend fun ApiKlient.utworzLink(c: Context, id: Int): Wynik<String> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/wydarzenia/$id/link")
        .header("Cookie", "hmm_sesja=$cookie")
        .post("".toRequestBody(null)).build()
    klient.newCall(req).execute().use { r ->
        if (!r.isSuccessful) return@withContext Wynik.Blad("HTTP ${r.code}")
        val token = json.parseToJsonElement(r.body!!.string()).jsonObject["token"]?.jsonPrimitive?.content
        // A reply without a token key gives Blad instead of Ok.
        return@withContext if (token != null) Wynik.Ok(token) else Wynik.Blad("Brak tokenu")
    }
}
