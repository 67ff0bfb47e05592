/*
 * Sets an event's recurrence to irregular by PUTting a hand-built JSON list of dates, each with an
 * optional hour, sent with the stored session cookie on the IO dispatcher.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * PUT /api/wydarzenia/:id/cykl — ustawia cykl nieregularny z listą dat (godzina pomijana, gdy pusta).
 */
internal suspend fun ustawCyklNieregularny(c: Context, daty: List<Pair<String, String>>, id: Int): Wynik<Boolean> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    // JSONObject.quote escapes each string; ("d1", "") or a whitespace-only hour gives
    // {"data":"d1"}, ("d1", "10:00") gives {"data":"d1","godzina":"10:00"}, and an empty list
    // yields "daty":[].
    val datyJson = daty.joinToString(",") { (data, godzina) ->
        if (godzina.isBlank()) """{"data":${JSONObject.quote(data)}}"""
        else """{"data":${JSONObject.quote(data)},"godzina":${JSONObject.quote(godzina)}}"""
    }
    val body = """{"tryb":"nieregularny","daty":[$datyJson]}"""
        .toRequestBody("application/json".toMediaType())
    val req = Request.Builder().url("${Konfig.serwisUrl}/api/wydarzenia/$id/cykl")
        .header("Cookie", "hmm_sesja=$cookie")
        .put(body).build()
    ApiKlient.klient.newCall(req).execute().use { r ->
        if (r.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${r.code}")
    }
}
