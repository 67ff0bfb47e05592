/*
 * Posts a minuty count to one chat message's przypomnienie endpoint with the session cookie and
 * returns the data_przypomnienia string from the reply.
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

suspend fun przypomnijChatWiadomosc(c: Context, minuty: Int, wiadomoscId: Int): Wynik<String> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val payload = JSONObject().put("minuty", minuty).toString()
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/chat/wiadomosci/$wiadomoscId/przypomnienie")
        .header("Cookie", "hmm_sesja=$cookie")
        .post(payload.toRequestBody("application/json".toMediaType()))
        .build()
    ApiKlient.klient.newCall(req).execute().use { r ->
        val body = r.body?.string() ?: ""
        // Errors follow the same rule as the reaction call: the blad text if it can be read,
        // otherwise HTTP and the status code.
        if (!r.isSuccessful) {
            val error = try { ApiKlient.json.parseToJsonElement(body).jsonObject["blad"]?.jsonPrimitive?.content } catch (_: Exception) { null }
            return@withContext Wynik.Blad(error ?: "HTTP ${r.code}")
        }
        // A success whose body is not JSON, or lacks przypomnienie or its date, still counts as
        // Ok, with an empty string as the result.
        val data = try {
            ApiKlient.json.parseToJsonElement(body).jsonObject["przypomnienie"]?.jsonObject?.get("data_przypomnienia")?.jsonPrimitive?.content
        } catch (_: Exception) {
            null
        }
        return@withContext Wynik.Ok(data ?: "")
    }
}
