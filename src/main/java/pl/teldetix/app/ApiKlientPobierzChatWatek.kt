/*
 * Loads one thread of a chat room: the messages after odId, the thread's root message and a new
 * cursor. The room slug and the thread token are URL-encoded into the path, and the cookie goes in
 * hmm_sesja. The blocking call runs on Dispatchers.IO.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request
import java.net.URLEncoder

suspend fun ApiKlient.pobierzChatWatek(c: Context, slug: String, token: String, odId: Int): Wynik<ListaChatWiadomosci> {
    // With no stored session cookie, the error is returned before any request is built.
    val cookie = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/chat/pokoje/${URLEncoder.encode(slug, "UTF-8")}/watki/${URLEncoder.encode(token, "UTF-8")}?od=$odId")
        .header("Cookie", "hmm_sesja=$cookie")
        .build()
    return withContext(Dispatchers.IO) {
        klient.newCall(req).execute().use { r ->
            val payload = r.body?.string().orEmpty()
            if (!r.isSuccessful) {
                Wynik.Blad(try { json.parseToJsonElement(payload).jsonObject["blad"]?.jsonPrimitive?.content } catch (_: Exception) { null } ?: "HTTP ${r.code}")
            } else {
                val o = json.parseToJsonElement(payload).jsonObject
                val wiad = o["wiadomosci"]?.jsonArray
                // A body without a "wiadomosci" array yields no messages and keeps lastId at odId,
                // so the caller asks from the same cursor next time.
                if (wiad == null) {
                    Wynik.Ok(ListaChatWiadomosci(lista = emptyList(), lastId = odId))
                } else {
                    // A missing or non-numeric "last_id" also falls back to odId; for example,
                    // od=40 with "last_id":null keeps 40. root stays null when absent.
                    Wynik.Ok(ListaChatWiadomosci(
                        lastId = o["last_id"]?.jsonPrimitive?.content?.toIntOrNull() ?: odId,
                        root = o["root"]?.jsonObject?.let { ChatMessage.zJson(it) },
                        lista = wiad.map { ChatMessage.zJson(it.jsonObject) },
                    ))
                }
            }
        }
    }
}
