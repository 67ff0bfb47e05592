/*
 * Sets an event's recurrence to regular, sending the unit and count as JSON via PUT with the
 * stored session cookie; no request is made when the cookie is missing.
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
 * PUT /api/wydarzenia/:id/cykl — ustawia cykl regularny.
 * Body: {"tryb":"regularny","jednostka":...,"liczba":...}
 */
internal suspend fun ustawCyklRegularny(c: Context, jednostka: String, liczba: Int, id: Int): Wynik<Boolean> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    // jednostka is escaped with JSONObject.quote, while liczba is inlined as a bare number; for
    // example ("x", 2) gives "jednostka":"x","liczba":2, and the count is not range-checked here.
    val body = """{"tryb":"regularny","jednostka":${JSONObject.quote(jednostka)},"liczba":$liczba}"""
        .toRequestBody("application/json".toMediaType())
    val req = Request.Builder().url("${Konfig.serwisUrl}/api/wydarzenia/$id/cykl")
        .header("Cookie", "hmm_sesja=$cookie")
        .put(body).build()
    ApiKlient.klient.newCall(req).execute().use { r ->
        if (r.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${r.code}")
    }
}
