/*
 * Sends an event's edited title, start date and time, and optional repeat settings in a PUT
 * request as a hand-built JSON object, using the session cookie. A missing cookie returns
 * Wynik.Blad before any request, a success status gives Wynik.Ok(true), and any other status gives
 * Wynik.Blad with the code.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// Edycja wydarzenia (PUT /api/wydarzenia/{id}).
internal suspend fun edytuj(
    c: Context,
    tytul: String,
    dataStart: String?,
    godzinaStart: String?,
    typPowtId: Int?,
    powtKonfig: String?,
    id: Int
): Wynik<Boolean> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val esc = tytul.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t")
    // A null or blank date becomes JSON null, so "" and "  " are sent as null rather than as an
    // empty string.
    val ds = if (dataStart.isNullOrBlank()) "null" else "\"$dataStart\""
    val gs = if (godzinaStart.isNullOrBlank()) "null" else "\"$godzinaStart\""
    val sb = StringBuilder("{\"tytul\":\"" + esc + "\",\"data_start\":" + ds + ",\"godzina_start\":" + gs)
    // Unlike the date fields, a null repeat type leaves the key out of the body rather than
    // sending null.
    if (typPowtId != null) sb.append(",\"typ_powtarzalnosci_id\":" + typPowtId)
    // Konfiguracja powtarzalności jest już JSON-em, wstawiana bez cudzysłowów.
    if (!powtKonfig.isNullOrBlank()) sb.append(",\"powtarzalnosc_konfig\":" + powtKonfig)
    sb.append("}")
    val req = Request.Builder().url("${Konfig.serwisUrl}/api/wydarzenia/$id").header("Cookie", "hmm_sesja=$cookie")
        .put(sb.toString().toRequestBody("application/json".toMediaType())).build()
    ApiKlient.klient.newCall(req).execute().use { r -> if (r.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${r.code}") }
}
