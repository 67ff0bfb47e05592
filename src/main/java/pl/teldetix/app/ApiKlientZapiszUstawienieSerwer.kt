package pl.teldetix.app

import android.content.Context
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Zapisuje pojedyncze ustawienie synchronizowane z backendem
 * (PUT /api/ustawienia-uzytkownika).
 *
 * @param klucz  klucz ustawienia
 * @param wartosc tekstowa wartość do zapisania
 */
suspend fun zapiszUstawienieSerwer(context: Context, klucz: String, wartosc: String): Wynik<Boolean> {
    // Without a session cookie this returns Blad before any request is sent.
    val cookie = Sesja.cookie(context) ?: return Wynik.Blad("Niezalogowany")
    // Budujemy JSON ręcznie
    val kluczJson = klucz.replace("\"", "\\\"")
    // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
    // doubled again: a"b becomes a\"b.
    val wartJson = wartosc.replace("\\", "\\\\").replace("\"", "\\\"")
    val payload  = "{\"$kluczJson\":\"$wartJson\"}"
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/ustawienia-uzytkownika")
        .header("Cookie", "hmm_sesja=$cookie")
        .put(payload.toRequestBody("application/json".toMediaType()))
        .build()
    // execute() blocks the calling thread; use closes the response on both branches.
    return ApiKlient.klient.newCall(req).execute().use { r ->
        if (r.isSuccessful) Wynik.Ok(true)
        else Wynik.Blad("HTTP ${r.code}")
    }
}
