/*
 * Fetches the latest published app version, sending no session cookie, and turns the JSON reply
 * into WersjaInfo; non-2xx replies become Blad with the code.
 */
package pl.teldetix.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

internal suspend fun ApiKlient.sprawdzWersje(): Wynik<WersjaInfo> = withContext(Dispatchers.IO) {
    val wersjaUrl = when ("hmm") {
        "planer" -> "${Konfig.serwisUrl}/pobierz/planer-wersja.json"
        "chat" -> "${Konfig.serwisUrl}/pobierz/chat-wersja.json"
        else -> "${Konfig.serwisUrl}/api/wersja"
    }
    val req = Request.Builder().url(wersjaUrl).build()
    klient.newCall(req).execute().use { resp ->
        if (!resp.isSuccessful) return@use Wynik.Blad("HTTP ${resp.code}")
        val obj = json.parseToJsonElement(resp.body!!.string()).jsonObject
        // Fields fall back instead of failing: a missing or non-numeric versionCode becomes 0
        // ("1.2" gives 0, "12" gives 12), and a missing versionName or url becomes empty.
        Wynik.Ok(
            WersjaInfo(
                versionCode = obj["versionCode"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
                versionName = obj["versionName"]?.jsonPrimitive?.content ?: "",
                url = obj["url"]?.jsonPrimitive?.content ?: ""
            )
        )
    }
}
