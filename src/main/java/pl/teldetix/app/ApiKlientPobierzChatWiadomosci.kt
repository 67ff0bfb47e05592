/*
 * Polls a chat room for messages newer than odId, without a thread token or root message. The
 * returned lastId is the cursor for the next poll.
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

suspend fun ApiKlient.pobierzChatWiadomosci(c: Context, slug: String, odId: Int): Wynik<ListaChatWiadomosci> {
    // A missing session cookie short-circuits to an error, so no network call is made.
    val cookie = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/chat/pokoje/${URLEncoder.encode(slug, "UTF-8")}/wiadomosci?od=$odId")
        .header("Cookie", "hmm_sesja=$cookie")
        .build()
    return withContext(Dispatchers.IO) {
        klient.newCall(req).execute().use { r ->
            val payload = r.body?.string().orEmpty()
            if (!r.isSuccessful) {
                // The error text comes from a JSON "blad" field when it can be read; otherwise it
                // is "HTTP " plus the status code.
                Wynik.Blad(try { json.parseToJsonElement(payload).jsonObject["blad"]?.jsonPrimitive?.content } catch (_: Exception) { null } ?: "HTTP ${r.code}")
            } else {
                val o = json.parseToJsonElement(payload).jsonObject
                val wiad = o["wiadomosci"]?.jsonArray
                // No "wiadomosci" array means an empty list with the cursor left at odId.
                if (wiad == null) {
                    Wynik.Ok(ListaChatWiadomosci(lista = emptyList(), lastId = odId))
                } else {
                    // A "last_id" of "57" becomes 57; if it is absent or unparseable, odId is
                    // reused, so the cursor never resets to zero here.
                    Wynik.Ok(ListaChatWiadomosci(
                        lastId = o["last_id"]?.jsonPrimitive?.content?.toIntOrNull() ?: odId,
                        lista = wiad.map { ChatMessage.zJson(it.jsonObject) },
                    ))
                }
            }
        }
    }
}
