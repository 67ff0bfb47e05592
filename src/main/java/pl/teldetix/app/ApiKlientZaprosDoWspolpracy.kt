/*
 * Sends a collaboration invitation for one e-mail address as a JSON POST carrying the session
 * cookie, turning any 2xx answer into Ok(true) and any other code into an error.
 */
package pl.teldetix.app

import android.content.Context
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** POST /api/relacje — wyślij zaproszenie do współpracy na podany adres e-mail */
suspend fun zaprosDoWspolpracy(context: Context, email: String): Wynik<Boolean> {
    // Without a stored session cookie, the error is returned before any request is built.
    val cookie = Sesja.cookie(context) ?: return Wynik.Blad("Niezalogowany")
    // Backslashes are doubled before quotes are escaped, so the backslash added before a quote is
    // not doubled again; a"b becomes a\"b.
    val escaped = email.replace("\\", "\\\\").replace("\"", "\\\"")
    val body = """{"email":"$escaped"}""".toRequestBody("application/json".toMediaType())
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/relacje")
        .header("Cookie", "hmm_sesja=$cookie")
        .post(body)
        .build()
    return ApiKlient.klient.newCall(req).execute().use { r ->
        if (r.isSuccessful) Wynik.Ok(true)
        else Wynik.Blad("HTTP ${r.code}")
    }
}
