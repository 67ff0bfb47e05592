/*
 * Creates a dated event from a date and an optional start time, posting to the same events
 * endpoint as the undated variant with bez_terminu set to 0, and returns the new id read from the
 * reply.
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

suspend fun dodajStrukturalnie(c: Context, tytul: String, dataStart: String,
    godzinaStart: String?, widocznosc: String): Wynik<Int> {
    val cookie = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    val payload = JSONObject().apply {
        put("tytul", tytul); put("data_start", dataStart)
        // A null, empty or whitespace-only start time leaves the godzina_start key out of the body
        // entirely.
        if (!godzinaStart.isNullOrBlank()) put("godzina_start", godzinaStart)
        put("calodzienne", 0); put("bez_terminu", 0)
        put("kanaly", JSONArray(listOf(1, 2))); put("wyprzedzenia", JSONArray(listOf(1)))
        put("widocznosc", widocznosc)
    }.toString()
    val req = Request.Builder().url("${Konfig.serwisUrl}/api/wydarzenia")
        .header("Cookie", "hmm_sesja=$cookie")
        .post(payload.toRequestBody("application/json".toMediaType())).build()
    // execute() runs synchronously, and use closes the response on both return paths.
    ApiKlient.klient.newCall(req).execute().use { r ->
        if (!r.isSuccessful) return Wynik.Blad("HTTP ${r.code}")
        val o = ApiKlient.json.parseToJsonElement(r.body!!.string()).jsonObject
        return Wynik.Ok(o["id"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0)
    }
}
