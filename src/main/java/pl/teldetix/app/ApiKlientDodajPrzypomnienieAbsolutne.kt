/*
 * Adds an absolute-time reminder to event id by posting the alarm date and time as one string;
 * success is any 2xx reply, and a missing session fails before the request.
 */
package pl.teldetix.app

import android.content.Context
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** Dodaje przypomnienie absolutne na [data] o [godzina]; godzina HH:MM dostaje sekundy ":00". */
suspend fun dodajPrzypomnienieAbsolutne(c: Context, godzina: String, id: Int, data: String): Wynik<Boolean> {
    val cookie = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    // Only five-character input gets seconds: 14:30 becomes 14:30:00, while 14:30:15 or any other
    // length passes unchanged.
    val czas = if (godzina.length == 5) "$godzina:00" else godzina
    val payload = JSONObject().apply {
        put("tryb", "absolutne")
        put("data_alarmu", "$data $czas")
    }.toString()
    val body = payload.toRequestBody("application/json".toMediaType())
    val req = Request.Builder().url("${Konfig.serwisUrl}/api/wydarzenia/$id/przypomnienia-dodatkowe")
        .header("Cookie", "hmm_sesja=$cookie").post(body).build()
    ApiKlient.klient.newCall(req).execute().use { r ->
        return if (r.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${r.code}")
    }
}
