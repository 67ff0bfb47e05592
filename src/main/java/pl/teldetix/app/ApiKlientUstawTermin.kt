/*
 * Sends a PUT to the event's termin endpoint, with the session cookie and a JSON start date and
 * optional time. Any 2xx status counts as success.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun ApiKlient.ustawTermin(c: Context, id: Int, data: String, godzina: String?): Wynik<Boolean> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    // The JSON is built by hand. godzina_start is added only when godzina is not blank, so a null
    // or "  " godzina sends just data_start and both flags set to 0.
    val payload = buildString {
        append("{\"data_start\":\"$data\"")
        if (!godzina.isNullOrBlank()) append(",\"godzina_start\":\"$godzina\"")
        append(",\"calodzienne\":0,\"bez_terminu\":0}")
    }
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/wydarzenia/$id/termin")
        .header("Cookie", "hmm_sesja=$cookie")
        .put(payload.toRequestBody("application/json".toMediaType()))
        .build()
    klient.newCall(req).execute().use { if (it.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${it.code}") }
}
