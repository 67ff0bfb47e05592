/*
 * Fetches the chat start data for the logged-in user (pokoje, uzytkownicy, an emoji list and the
 * user's own id) from one authenticated GET. The session cookie is sent as hmm_sesja. The blocking
 * OkHttp call runs on Dispatchers.IO, and use closes the response once the body is read.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

suspend fun ApiKlient.pobierzChatStart(c: Context): Wynik<ChatStart> {
    val cookie = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/chat/start")
        .header("Cookie", "hmm_sesja=$cookie")
        .build()
    return withContext(Dispatchers.IO) {
        klient.newCall(req).execute().use { r ->
            val payload = r.body?.string().orEmpty()
            if (!r.isSuccessful) {
                // When the error body is JSON with a "blad" field, that text becomes the message;
                // otherwise, for example for a non-JSON 502 page, the message is "HTTP 502".
                Wynik.Blad(try { json.parseToJsonElement(payload).jsonObject["blad"]?.jsonPrimitive?.content } catch (_: Exception) { null } ?: "HTTP ${r.code}")
            } else {
                val o = json.parseToJsonElement(payload).jsonObject
                // Emoji entries are trimmed, blanks are dropped and repeats are removed in
                // first-seen order, so [" x", {"emoji":"x"}, ""] gives ["x"]. mojId tries "ja".id
                // first, then Sesja.userId(c), then 0.
                Wynik.Ok(ChatStart(
                    pokoje = o["pokoje"]?.jsonArray?.map { ChatRoom.zJson(it.jsonObject) } ?: emptyList(),
                    uzytkownicy = o["uzytkownicy"]?.jsonArray?.map { ChatUser.zJson(it.jsonObject) } ?: emptyList(),
                    // Entries are either objects with an "emoji" field or bare strings
                    emotikony = o["emotikony"]?.jsonArray?.mapNotNull { el ->
                        try { el.jsonObject["emoji"]?.jsonPrimitive?.content }
                        catch (_: Exception) { try { el.jsonPrimitive.content } catch (_: Exception) { null } }
                    }?.map { it.trim() }?.filter { it.isNotEmpty() }?.distinct() ?: emptyList(),
                    mojId = o["ja"]?.jsonObject?.get("id")?.jsonPrimitive?.content?.toIntOrNull()
                        ?: Sesja.userId(c) ?: 0,
                ))
            }
        }
    }
}
