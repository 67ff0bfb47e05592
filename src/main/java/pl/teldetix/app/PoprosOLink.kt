/*
 * Posts the login as the email field of a JSON body to the link-request endpoint, without any
 * session cookie.
 */
package pl.teldetix.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Prosi serwer o wysłanie linku na adres e-mail podany w login.
 * Zwraca komunikat dla użytkownika.
 */
suspend fun poprosOLink(login: String): Wynik<String> = withContext(Dispatchers.IO) {
    val body = JSONObject().put("email", login).toString().toRequestBody("application/json".toMediaType())
    val req = Request.Builder().url("${Konfig.serwisUrl}/api/poprosOLink").post(body).build()
    // Only the status is checked and the body is never read, so any 2xx reply maps to the fixed
    // confirmation text.
    ApiKlient.klient.newCall(req).execute().use { resp ->
        if (resp.isSuccessful) return@withContext Wynik.Ok("Sprawdź skrzynkę — link wysłany")
        return@withContext Wynik.Blad("Błąd serwera: ${resp.code}")
    }
}
