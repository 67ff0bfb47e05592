/*
 * Posts one emoji as JSON for a chat message with the session cookie and returns the message
 * object the server sends back under wiadomosc.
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

suspend fun przelaczChatReakcje(c: Context, emoji: String, wiadomoscId: Int): Wynik<ChatMessage> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val payload = JSONObject().put("emoji", emoji).toString()
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/chat/wiadomosci/$wiadomoscId/reakcje")
        .header("Cookie", "hmm_sesja=$cookie")
        .post(payload.toRequestBody("application/json".toMediaType()))
        .build()
    ApiKlient.klient.newCall(req).execute().use { r ->
        val body = r.body?.string() ?: ""
        if (!r.isSuccessful) {
            // Server text under blad is preferred; a non-JSON error body or one without blad falls
            // back to the status code, e.g. HTTP 403.
            val error = try { ApiKlient.json.parseToJsonElement(body).jsonObject["blad"]?.jsonPrimitive?.content } catch (_: Exception) { null }
            return@withContext Wynik.Blad(error ?: "HTTP ${r.code}")
        }
        val msg = ApiKlient.json.parseToJsonElement(body).jsonObject["wiadomosc"]?.jsonObject
            ?: return@withContext Wynik.Blad("Brak wiadomosci w odpowiedzi")
        return@withContext Wynik.Ok(ChatMessage.zJson(msg))
    }
}
