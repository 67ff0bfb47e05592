/*
 * Creates an undated event: posts a JSON body to the events endpoint with the stored session
 * cookie and returns the id from the reply; without a session it returns an error before any
 * request.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

suspend fun dodajBezTerminu(c: Context, tytul: String, widocznosc: String): Wynik<Int> {
    val cookie = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    val payload = JSONObject().apply {
        put("tytul", tytul); put("calodzienne", 0); put("bez_terminu", 1)
        put("kanaly", JSONArray(listOf(1, 2))); put("wyprzedzenia", JSONArray(listOf(1)))
        put("widocznosc", widocznosc)
    }.toString()
    val req = Request.Builder().url("${Konfig.serwisUrl}/api/wydarzenia")
        .header("Cookie", "hmm_sesja=$cookie")
        .post(payload.toRequestBody("application/json".toMediaType())).build()
    ApiKlient.klient.newCall(req).execute().use { r ->
        if (!r.isSuccessful) return Wynik.Blad("HTTP ${r.code}")
        val o = ApiKlient.json.parseToJsonElement(r.body!!.string()).jsonObject
        // An id sent as 42 or "42" gives 42; a missing, null or non-numeric id gives 0, while a
        // reply that is not a JSON object throws instead.
        return Wynik.Ok(o["id"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0)
    }
}
