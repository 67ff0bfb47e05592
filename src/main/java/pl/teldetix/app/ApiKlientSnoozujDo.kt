/*
 * Postpones one event until a chosen moment by posting it as do_iso to the snooze endpoint, with
 * the same session check and 2xx-to-Ok(true) mapping as minute-based postponing.
 */
package pl.teldetix.app

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun ApiKlient.snoozujDo(c: Context, doKiedy: Calendar, id: Int): Wynik<Boolean> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    // The format uses the default time zone and writes no offset, so the server gets bare local
    // time, e.g. 09:05:00 after the date.
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    val payload = """{"do_iso":"${sdf.format(doKiedy.time)}"}"""
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/wydarzenia/$id/snooze")
        .header("Cookie", "hmm_sesja=$cookie")
        .post(payload.toRequestBody("application/json".toMediaType()))
        .build()
    klient.newCall(req).execute().use { resp ->
        if (resp.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${resp.code}")
    }
}
