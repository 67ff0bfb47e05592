/*
 * Logs in with a login and password by posting JSON to the login endpoint. On success it reads the
 * session cookie from Set-Cookie and stores it through Sesja together with the login, user name
 * and id, then returns the cookie. On failure it returns the server's "blad" text or a message
 * with the HTTP code.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun ApiKlient.zalogujHaslem(login: String, haslo: String, c: Context): Wynik<String> = withContext(Dispatchers.IO) {
    // Backslashes are escaped before quotes so the backslashes added for quotes are not doubled
    // again, so a"b becomes a\"b.
    val loginJson = login.replace("\\", "\\\\").replace("\"", "\\\"")
    val hasloJson = haslo.replace("\\", "\\\\").replace("\"", "\\\"")
    val payload = """{"login":"$loginJson","haslo":"$hasloJson","klient":"android"}"""
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/zaloguj")
        .post(payload.toRequestBody("application/json".toMediaType()))
        .build()
    klient.newCall(req).execute().use { resp ->
        if (resp.isSuccessful) {
            // Takes the first hmm_sesja header and keeps only its value, so "hmm_sesja=abc;
            // Path=/" gives "abc".
            val cookie = resp.headers("Set-Cookie")
                .firstOrNull { it.startsWith("hmm_sesja=") }
                ?.substringAfter("=")?.substringBefore(";")
            // Any failure to read or parse the body only leaves the user name and id null and does
            // not stop the login.
            val body = try { resp.body?.string().orEmpty() } catch (_: Exception) { "" }
            val uOdp = try { json.parseToJsonElement(body).jsonObject["uzytkownik"]?.jsonObject } catch (_: Exception) { null }
            val uzytkownik = uOdp?.get("imie")?.jsonPrimitive?.content
            // The id is read from the primitive's text, so 42 and "42" both give 42, and a
            // non-numeric value gives null.
            val uzytkownikId = uOdp?.get("id")?.jsonPrimitive?.content?.toIntOrNull()
            // A success status without a session cookie is still an error, and nothing is saved.
            return@withContext if (cookie != null) {
                Sesja.zapisz(c, cookie, login, uzytkownik, uzytkownikId)
                Wynik.Ok(cookie)
            } else Wynik.Blad("Brak cookie sesji w odpowiedzi serwera")
        }
        val body = resp.body?.string().orEmpty()
        val blad = try {
            json.parseToJsonElement(body).jsonObject["blad"]?.jsonPrimitive?.content
        } catch (_: Exception) { null }
        return@withContext Wynik.Blad(blad ?: "Błąd logowania (HTTP ${resp.code})")
    }
}
