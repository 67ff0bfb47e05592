/*
 * Updates the logged-in user's profile with a PUT request that carries the session cookie. The
 * JSON always holds the name and email, and the optional fields are added only when given. On
 * success the name the server confirms is saved through Sesja and returned.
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
import org.json.JSONObject

/** PUT /api/profil — zmiana imienia, maila, opt-in powiadomień czatu i/lub ikony.
 *  Pola opcjonalne równe null nie są wysyłane.
 *  Zwraca Ok(nowe imię). */
suspend fun ApiKlient.zapiszProfil(
    c: Context,
    imie: String,
    email: String,
    chatEmailPowiadomienia: Boolean? = null,
    ikona: String? = null,
): Wynik<String> = withContext(Dispatchers.IO) {
    // Without a stored session cookie no request is sent.
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val payload = JSONObject().put("imie", imie).put("email", email)
    // wysyłaj tylko gdy przekazane
    if (chatEmailPowiadomienia != null) payload.put("chat_email_powiadomienia", chatEmailPowiadomienia)
    if (ikona != null) payload.put("ikona", ikona)
    val body = payload.toString().toRequestBody("application/json".toMediaType())
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/profil")
        .header("Cookie", "hmm_sesja=$cookie")
        .put(body)
        .build()
    klient.newCall(req).execute().use { r ->
        if (!r.isSuccessful) {
            // The !! sits inside the try, so a missing body or bad JSON also falls back to "HTTP
            // <code>".
            val msg = try { json.parseToJsonElement(r.body!!.string()).jsonObject["blad"]?.jsonPrimitive?.content } catch (_: Exception) { null }
            return@withContext Wynik.Blad(msg ?: "HTTP ${r.code}")
        }
        val o = json.parseToJsonElement(r.body!!.string()).jsonObject
        // If the reply has no "imie", the name that was sent is used, so sending "Ala" and getting
        // {} back returns Ok("Ala").
        val noweImie = o["imie"]?.jsonPrimitive?.content ?: imie
        // The locally stored name changes only after a successful response.
        Sesja.zapiszImie(c, noweImie)
        return@withContext Wynik.Ok(noweImie)
    }
}
