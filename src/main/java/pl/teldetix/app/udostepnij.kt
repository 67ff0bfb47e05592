/*
 * Posts a JSON body naming a user to an event's share endpoint on the IO dispatcher, authenticated
 * by the stored session cookie as hmm_sesja; only a 2xx status yields Wynik.Ok(true).
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun udostepnij(c: Context, uzytkownikId: Int, id: Int): Wynik<Boolean> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    // uzytkownikId is an Int, so it is inlined unquoted; for example 7 gives {"uzytkownik_id":7}.
    val body = """{"uzytkownik_id":$uzytkownikId}""".toRequestBody("application/json".toMediaType())
    val req = Request.Builder().url("${Konfig.serwisUrl}/api/wydarzenia/$id/udostepnij")
        .header("Cookie", "hmm_sesja=$cookie").post(body).build()
    ApiKlient.klient.newCall(req).execute().use { r ->
        if (r.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${r.code}")
    }
}
