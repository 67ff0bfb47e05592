/*
 * Postpones one event on the server by a number of minutes. It posts {"minuty":N} with the stored
 * session cookie and maps any 2xx reply to Ok(true).
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun ApiKlient.snoozuj(c: Context, minuty: Int, id: Int): Wynik<Boolean> = withContext(Dispatchers.IO) {
    // Without a stored session no request is sent, and the caller gets Blad("Niezalogowany").
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val payload = """{"minuty":$minuty}"""
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/wydarzenia/$id/snooze")
        .header("Cookie", "hmm_sesja=$cookie")
        .post(payload.toRequestBody("application/json".toMediaType()))
        .build()
    klient.newCall(req).execute().use { resp ->
        if (resp.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${resp.code}")
    }
}
