/*
 * Switches an event's recurrence to one-time by sending a fixed JSON body with PUT, authorised by
 * the stored session cookie on the IO dispatcher.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * PUT /api/wydarzenia/:id/cykl — ustawia cykl jednorazowy.
 * Body: {"tryb":"jednorazowy"}
 */
internal suspend fun ustawCyklJednorazowy(c: Context, id: Int): Wynik<Boolean> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val body = """{"tryb":"jednorazowy"}"""
        .toRequestBody("application/json".toMediaType())
    val req = Request.Builder().url("${Konfig.serwisUrl}/api/wydarzenia/$id/cykl")
        .header("Cookie", "hmm_sesja=$cookie")
        .put(body).build()
    // Only a 2xx status counts as success; for example 401 maps to Wynik.Blad("HTTP 401"), and use
    // closes the response in both cases.
    ApiKlient.klient.newCall(req).execute().use { r ->
        if (r.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${r.code}")
    }
}
