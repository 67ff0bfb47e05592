/*
 * Sends one chat message to a room on behalf of the stored session and turns the server's JSON
 * reply into a send result or an error message. The body is form multipart when there is an
 * attachment and JSON otherwise, and the thread token picks between the thread endpoint and the
 * room's message endpoint. A saved session cookie is needed before any request is made. The HTTP
 * call blocks, so it runs on the IO dispatcher.
 */
package pl.teldetix.app

import android.content.Context
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** POST wiadomości (JSON) albo z załącznikiem (multipart).
 *  watekToken null lub pusty → wiadomość główna; ustawiony → odpowiedź w wątku.
 *  wynik.root = root wątku, jeśli serwer go zwrócił. */
suspend fun ApiKlient.wyslijChatWiadomosc(
    c: Context,
    slug: String,
    watekToken: String?,
    zalacznik: ChatUpload?,
    tresc: String,
    replyToId: Int?,
): Wynik<ChatSendResult> = withContext(Dispatchers.IO) {
    // Without a stored session cookie the function fails here and never touches the network.
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val s = URLEncoder.encode(slug, "UTF-8")
    // A blank token counts as absent, so "  " becomes null and the message goes to the room's main
    // message endpoint.
    val wT = watekToken?.takeIf { it.isNotBlank() }?.let { URLEncoder.encode(it, "UTF-8") }
    val body = if (zalacznik != null) {
        val mp = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("tresc", tresc)
        // A reply id of zero or below is left out, the same as null.
        if (replyToId != null && replyToId > 0) mp.addFormDataPart("reply_to_id", replyToId.toString())
        mp.addFormDataPart("plik", zalacznik.filename, zalacznik.toRequestBody(c)).build()
    } else {
        val j = JSONObject().put("tresc", tresc)
        // The reply id is put as a JSON number, while the multipart branch sends it as text.
        if (replyToId != null && replyToId > 0) j.put("reply_to_id", replyToId)
        j.toString().toRequestBody("application/json".toMediaType())
    }
    // The slug and token are URL-encoded so characters such as "/" cannot change the path.
    val url = if (wT != null) "${Konfig.serwisUrl}/api/chat/pokoje/$s/watki/$wT" else "${Konfig.serwisUrl}/api/chat/pokoje/$s/wiadomosci"
    val req = Request.Builder()
        .url(url)
        .header("Cookie", "hmm_sesja=$cookie")
        .post(body)
        .build()
    klient.newCall(req).execute().use { resp ->
        val txt = resp.body?.string().orEmpty()
        if (!resp.isSuccessful) {
            // If the error body is not JSON or has no "blad" field, the message falls back to the
            // status, for example "HTTP 500".
            val msg = try { json.parseToJsonElement(txt).jsonObject["blad"]?.jsonPrimitive?.content } catch (_: Exception) { null }
            return@withContext Wynik.Blad(msg ?: "HTTP ${resp.code}")
        }
        val o = json.parseToJsonElement(txt).jsonObject
        val w = o["wiadomosc"]?.jsonObject ?: return@withContext Wynik.Blad("Brak wiadomosci w odpowiedzi")
        // The thread root is optional and stays null when the reply has no "root" object.
        val root = o["root"]?.jsonObject?.let { ChatMessage.zJson(it) }
        return@withContext Wynik.Ok(ChatSendResult(ChatMessage.zJson(w), root))
    }
}
