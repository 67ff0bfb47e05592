/*
 * Posts tytul, typ and tresc as JSON to the zgloszenia endpoint and returns the id from the reply.
 * On a non-2xx status it returns the server's blad text if the body has one, otherwise the HTTP
 * code.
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

suspend fun ApiKlient.utworzZgloszenie(c: Context, tytul: String, tresc: String, typ: String): Wynik<Int> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val payload = JSONObject().put("tytul", tytul).put("typ", typ).put("tresc", tresc).toString()
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/zgloszenia")
        .header("Cookie", "hmm_sesja=$cookie")
        .post(payload.toRequestBody("application/json".toMediaType()))
        .build()
    klient.newCall(req).execute().use { r ->
        val body = r.body?.string() ?: ""
        if (!r.isSuccessful) {
            // Parsing is wrapped in try, so an error body that is not JSON still falls back to the
            // HTTP code.
            val b = try { json.parseToJsonElement(body).jsonObject["blad"]?.jsonPrimitive?.content } catch (_: Exception) { null }
            return@withContext Wynik.Blad(b ?: "HTTP ${r.code}")
        }
        // A successful response never ends in an error here. A missing, non-numeric or unparsable
        // id gives Ok(0): "id":"12a" gives 0, while "id":12 gives 12.
        val id = try { json.parseToJsonElement(body).jsonObject["id"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0 } catch (_: Exception) { 0 }
        return@withContext Wynik.Ok(id)
    }
}
