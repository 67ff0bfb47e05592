package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.contentOrNull
import okhttp3.Request

/** Profil, ikony i ustawienia powiadomień czatu. */
suspend fun ApiKlient.pobierzProfil(c: Context): Wynik<Map<String, String>> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/profil")
        .header("Cookie", "hmm_sesja=$cookie")
        .build()
    // execute blocks the thread, hence Dispatchers.IO; use closes the response on every return
    // path.
    ApiKlient.klient.newCall(req).execute().use { r ->
        if (!r.isSuccessful) return@withContext Wynik.Blad("HTTP ${r.code}")
        val body = ApiKlient.json.parseToJsonElement(r.body!!.string()).jsonObject
        val p = body["profil"]?.jsonObject ?: return@withContext Wynik.Blad("brak danych")
        // Every key is always present: missing and null fields become "", and icons are joined by newlines,
        // e.g. ["a","b"] gives "a\nb". The notification flag is "0" only for the exact text false;
        // absent or any other value gives "1".
        val mapa = mapOf(
            "id" to (p["id"]?.jsonPrimitive?.contentOrNull ?: ""),
            "imie" to (p["imie"]?.jsonPrimitive?.contentOrNull ?: ""),
            "email" to (p["email"]?.jsonPrimitive?.contentOrNull ?: ""),
            "login" to (p["login"]?.jsonPrimitive?.contentOrNull ?: ""),
            "avatar_url" to (p["avatar_url"]?.jsonPrimitive?.contentOrNull ?: ""),
            "ikona" to (p["ikona"]?.jsonPrimitive?.contentOrNull ?: ""),
            "ikony" to (p["ikony"]?.jsonArray?.mapNotNull { it.jsonPrimitive.contentOrNull }
                ?.joinToString("\n") ?: ""),
            "chat_email_powiadomienia" to
                (if (p["chat_email_powiadomienia"]?.jsonPrimitive?.content == "false") "0" else "1")
        )
        Wynik.Ok(mapa)
    }
}
