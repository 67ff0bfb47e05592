/*
 * Asks the server to create a private chat with one user and returns the room from the reply. On a
 * non-2xx status it returns the server's blad text if the body has one, otherwise the HTTP code.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

suspend fun ApiKlient.utworzChatPrywatny(c: Context, userId: Int): Wynik<ChatRoom> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val payload = JSONObject().put("uzytkownik_id", userId).toString()
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/chat/prywatne")
        .header("Cookie", "hmm_sesja=$cookie")
        .post(payload.toRequestBody("application/json".toMediaType()))
        .build()
    klient.newCall(req).execute().use { r ->
        val body = r.body?.string() ?: ""
        if (!r.isSuccessful) {
            val b = try { json.parseToJsonElement(body).jsonObject["blad"]?.jsonPrimitive?.content } catch (_: Exception) { null }
            return@withContext Wynik.Blad(b ?: "HTTP ${r.code}")
        }
        val pj = json.parseToJsonElement(body).jsonObject["pokoj"]?.jsonObject
            ?: return@withContext Wynik.Blad("Brak pokoju w odpowiedzi")
        return@withContext Wynik.Ok(ChatRoom.zJson(pj))
    }
}
