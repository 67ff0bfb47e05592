package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Cienki klient API serwisu.
 * Sesja = ciasteczko `hmm_sesja`.
 */
object ApiKlient {
    val json = Json { ignoreUnknownKeys = true }
    val klient: OkHttpClient = OkHttpClient()

    /** true = zapisano; komunikat = błąd do pokazania użytkownikowi. */
    suspend fun zmienWidocznoscWydarzenia(c: Context, id: Int, widocznosc: String): Wynik<Boolean> = withContext(Dispatchers.IO) {
        // Without a stored cookie this returns an error before any network call.
        val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
        val req = Request.Builder()
            .url("https://serwis.example/api/wydarzenia/$id/widocznosc")
            .header("Cookie", "hmm_sesja=$cookie")
            .put(JSONObject().put("widocznosc", widocznosc).toString().toRequestBody("application/json".toMediaType()))
            .build()
        // The blocking execute() is why this runs on Dispatchers.IO. Network errors from it are
        // not caught here and reach the caller.
        klient.newCall(req).execute().use { r ->
            if (r.isSuccessful) Wynik.Ok(true)
            else {
                val tekst = r.body?.string().orEmpty()
                // Komunikat z pola "blad" odpowiedzi, jeśli da się go odczytać
                val msg = try {
                    // An empty or non-JSON body, or a non-text "blad", throws and falls back to
                    // the status code.
                    json.parseToJsonElement(tekst).jsonObject["blad"]?.jsonPrimitive?.content
                } catch (e: Exception) {
                    null
                }
                // With no readable message the user sees e.g. "HTTP 403".
                Wynik.Blad(msg ?: "HTTP ${r.code}")
            }
        }
    }
}
