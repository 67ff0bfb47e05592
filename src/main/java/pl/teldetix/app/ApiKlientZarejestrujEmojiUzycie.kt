package pl.teldetix.app

import android.content.Context
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Rejestruje użycie emoji przez użytkownika i pobiera zwróconą przez serwer listę emoji.
 *
 * Wysyła [emoji] na endpoint `POST /api/emotikony/uzycie` z ciastkiem sesji
 * i z pola `emotikony` odpowiedzi wyciąga same znaki jako `List<String>`
 * (przycięte, niepuste, bez powtórzeń).
 *
 * @return [Wynik.Ok] z listą emoji, lub [Wynik.Blad]
 *         z treścią `blad` z serwera albo kodem HTTP.
 */
suspend fun zarejestrujEmojiUzycie(context: Context, emoji: String): Wynik<List<String>> {
    val cookie = Sesja.cookie(context) ?: return Wynik.Blad("Niezalogowany")
    val zadanie = Request.Builder()
        .url("${Konfig.serwisUrl}/api/emotikony/uzycie")
        .header("Cookie", "hmm_sesja=$cookie")
        .post(JSONObject().put("emoji", emoji).toString().toRequestBody("application/json".toMediaType()))
        .build()
    ApiKlient.klient.newCall(zadanie).execute().use { r ->
        val tekst = r.body?.string().orEmpty()
        if (!r.isSuccessful) {
            // The error body may be non-JSON or lack "blad"; any parse failure falls back to the
            // HTTP code.
            val blad = try { ApiKlient.json.parseToJsonElement(tekst).jsonObject["blad"]?.jsonPrimitive?.content } catch (e: Exception) { null }
            return Wynik.Blad(blad ?: "HTTP ${r.code}")
        }
        // A success body that is not a JSON object throws here, outside any catch.
        val root = ApiKlient.json.parseToJsonElement(tekst).jsonObject
        // A missing "emotikony" field gives an empty list.
        val lista = root["emotikony"]?.jsonArray
        // Elements that are neither objects with "emoji" nor primitives are dropped; [{"emoji":" a
        // "},"a",""] yields ["a"].
        val znaki = lista?.mapNotNull { el ->
            // Element to obiekt z polem emoji lub surowy tekst
            try { el.jsonObject["emoji"]?.jsonPrimitive?.content }
            catch (e: Exception) { try { el.jsonPrimitive.content } catch (e2: Exception) { null } }
        }?.map { it.trim() }?.filter { it.isNotEmpty() }?.distinct() ?: emptyList()
        return Wynik.Ok(znaki)
    }
}
