/*
 * Changes the default visibility of the relation with the given ID through a JSON PUT with the
 * session cookie, returning Ok(true) for a 2xx answer and an HTTP-code error otherwise.
 */
package pl.teldetix.app

import android.content.Context
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** PUT /api/relacje/:id/widocznosc — zmień domyślną widoczność relacji */
suspend fun zmienWidocznoscRelacji(context: Context, widocznosc: String, id: Int): Wynik<Boolean> {
    val cookie = Sesja.cookie(context) ?: return Wynik.Blad("Niezalogowany")
    val body = """{"domyslna_widocznosc":"$widocznosc"}""".toRequestBody("application/json".toMediaType())
    // The ID goes into the path, so id 7 targets /api/relacje/7/widocznosc.
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/relacje/$id/widocznosc")
        .header("Cookie", "hmm_sesja=$cookie")
        .put(body)
        .build()
    // Only the status code is checked, and use closes the response.
    return ApiKlient.klient.newCall(req).execute().use { r ->
        if (r.isSuccessful) Wynik.Ok(true)
        else Wynik.Blad("HTTP ${r.code}")
    }
}
