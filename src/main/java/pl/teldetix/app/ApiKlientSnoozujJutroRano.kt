/*
 * Postpones one event until 09:00 on the next calendar day in the device's time zone. It builds
 * that moment itself and posts it as do_iso, like the explicit-date variant.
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

internal suspend fun ApiKlient.snoozujJutroRano(c: Context, id: Int): Wynik<Boolean> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    // jutro o 9:00
    val cal = Calendar.getInstance()
    // Adding a day before setting the hour means the target is always the following day: called at
    // 23:30 it is 9.5 hours away, and at 00:10 almost 33 hours.
    cal.add(Calendar.DAY_OF_YEAR, 1)
    cal.set(Calendar.HOUR_OF_DAY, 9)
    cal.set(Calendar.MINUTE, 0)
    cal.set(Calendar.SECOND, 0)
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    val iso = sdf.format(cal.time)
    val payload = """{"do_iso":"$iso"}"""
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/wydarzenia/$id/snooze")
        .header("Cookie", "hmm_sesja=$cookie")
        .post(payload.toRequestBody("application/json".toMediaType()))
        .build()
    klient.newCall(req).execute().use { resp ->
        if (resp.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${resp.code}")
    }
}
