/*
 * Uploads calendar text as a multipart form file named import.ics of type text/calendar, using the
 * session cookie. It returns the number of events the server reports as added.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// Import pliku .ics. Zwraca liczbę dodanych zdarzeń.
internal suspend fun importIcs(c: Context, tresc: String): Wynik<Int> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("plik", "import.ics", tresc.toRequestBody("text/calendar".toMediaType())).build()
    val req = Request.Builder().url("${Konfig.serwisUrl}/api/import/ics").header("Cookie", "hmm_sesja=$cookie")
        .post(body).build()
    ApiKlient.klient.newCall(req).execute().use { r ->
        if (!r.isSuccessful) {
            // On failure the message comes from the response's JSON field blad. A missing field or
            // an unreadable body falls back to the status, for example "HTTP 500".
            val b = try {
                ApiKlient.json.parseToJsonElement(r.body!!.string()).jsonObject["blad"]?.jsonPrimitive?.content
            } catch (e: Exception) {
                null
            }
            return@withContext Wynik.Blad(b ?: "HTTP ${r.code}")
        }
        val o = ApiKlient.json.parseToJsonElement(r.body!!.string()).jsonObject
        // A missing or non-integer dodano value gives 0.
        Wynik.Ok(o["dodano"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0)
    }
}
