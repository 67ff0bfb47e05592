/*
 * Sends a request to any service path with the session cookie and reports only whether it
 * succeeded.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun prosteAkcja(c: Context, sciezka: String, metoda: String): Wynik<Boolean> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val b = Request.Builder().url("${Konfig.serwisUrl}$sciezka").header("Cookie", "hmm_sesja=$cookie")
    // PUT and POST get an empty body because OkHttp requires one for them; a string other than
    // these three leaves the default GET.
    when (metoda) {
        "PUT" -> b.put("".toRequestBody(null))
        "DELETE" -> b.delete()
        "POST" -> b.post("".toRequestBody(null))
    }
    ApiKlient.klient.newCall(b.build()).execute().use { r ->
        return@withContext if (r.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${r.code}")
    }
}
