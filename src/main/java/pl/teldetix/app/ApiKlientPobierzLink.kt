/*
 * Fetches the link token of one event on the IO dispatcher, with the session cookie. Unlike the
 * interval and comment calls, it treats 404 as success with no token. Network exceptions are not
 * caught here and reach the caller.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

/** Zwraca token linku wydarzenia, albo null gdy brak. */
suspend fun pobierzLink(c: Context, id: Int): Wynik<String?> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val req = Request.Builder().url("${Konfig.serwisUrl}/api/wydarzenia/$id/link").header("Cookie", "hmm_sesja=$cookie").build()
    ApiKlient.klient.newCall(req).execute().use { r ->
        when {
            r.code == 404 -> Wynik.Ok(null)          // brak linku
            !r.isSuccessful -> Wynik.Blad("HTTP ${r.code}")
            else -> {
                // A missing token key and an explicit JSON null both yield Ok(null), the same
                // result as a 404.
                val tok = ApiKlient.json.parseToJsonElement(r.body!!.string()).jsonObject["token"]?.let { if (it is JsonNull) null else it.jsonPrimitive.content }
                Wynik.Ok(tok)
            }
        }
    }
}
