/*
 * Runs blocking OkHttp calls against Konfig.serwisUrl. zadanie sets the URL and the Cookie header,
 * cialo turns the JSON object into a body, and wykonaj executes the call, stores any renewed
 * session cookie, then reads the body. Callers get the status code and body text for every
 * response, error codes included, and network failures surface as IOException from execute.
 * Because execute blocks, these functions must be called off the main thread.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.serialization.json.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Wspólne wywołania JSON klienta: adres z Konfig.serwisUrl, ciasteczko hmm_sesja z Sesja.
 * Zwracają (status, treść) bez względu na status; błąd sieci leci dalej jako wyjątek.
 */
object Siec {

    fun getJson(c: Context?, sciezka: String, okHttp: OkHttpClient): Pair<Int, String> =
        wykonaj(c, zadanie(c, sciezka).get().build(), okHttp)

    fun postJson(c: Context?, sciezka: String, dane: JsonObject, okHttp: OkHttpClient): Pair<Int, String> =
        wykonaj(c, zadanie(c, sciezka).post(cialo(dane)).build(), okHttp)

    fun putJson(c: Context?, sciezka: String, dane: JsonObject, okHttp: OkHttpClient): Pair<Int, String> =
        wykonaj(c, zadanie(c, sciezka).put(cialo(dane)).build(), okHttp)

    /** Nagłówek Cookie z zapisaną sesją; pusty bez sesji. */
    fun cookiesFor(c: Context?): String =
        c?.let { Sesja.cookie(it) }?.let { "hmm_sesja=$it" } ?: ""

    /** Zapisuje odnowione przez serwer ciasteczko sesji. */
    fun zapiszCiasteczka(c: Context?, r: Response) {
        // For a header such as "hmm_sesja=abc; Path=/", the stored value becomes "abc". A response
        // without that cookie returns here and leaves the session untouched.
        val nowe = r.headers("Set-Cookie").firstOrNull { it.startsWith("hmm_sesja=") }
            ?.substringAfter("=")?.substringBefore(";") ?: return
        // Nothing is saved without a stored login. An empty cookie value from the server clears
        // the session; otherwise the new value is stored with the existing name and user id.
        val login = c?.let { Sesja.login(it) } ?: return
        if (nowe.isEmpty()) Sesja.wyczysc(c) else Sesja.zapisz(c, nowe, login, Sesja.imie(c), Sesja.userId(c))
    }

    private fun zadanie(c: Context?, sciezka: String): Request.Builder =
        Request.Builder().url(Konfig.serwisUrl + sciezka).header("Cookie", cookiesFor(c))

    private fun cialo(dane: JsonObject) = dane.toString().toRequestBody("application/json".toMediaType())

    private fun wykonaj(c: Context?, req: Request, okHttp: OkHttpClient): Pair<Int, String> =
        okHttp.newCall(req).execute().use { r ->
            zapiszCiasteczka(c, r)
            // The body is read inside use, before the response closes; a null body becomes an
            // empty string.
            r.code to (r.body?.string() ?: "")
        }
}
