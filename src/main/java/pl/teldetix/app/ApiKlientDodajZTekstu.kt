package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// Dodaj wydarzenie z tekstu. Zwraca utworzone id (lub 0).
internal suspend fun dodajZTekstu(c: Context, tekst: String, widocznosc: String): Wynik<Int> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    // Backslashes go before quotes so the added escapes are not escaped twice. Line breaks and tabs
    // are escaped too, because JSON does not allow them raw inside a string.
    val esc = tekst.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t")
    // Channels [1,2] and lead [1] are always sent as fixed values; widocznosc is placed between
    // quotes exactly as passed.
    val cialo = "{\"tekst_naturalny\":\"" + esc + "\",\"kanaly\":[1,2],\"wyprzedzenia\":[1],\"widocznosc\":\"" + widocznosc + "\"}"
    val req = Request.Builder().url("${Konfig.serwisUrl}/api/wydarzenia").header("Cookie", "hmm_sesja=$cookie")
        .post(cialo.toRequestBody("application/json".toMediaType())).build()
    ApiKlient.klient.newCall(req).execute().use { r ->
        if (!r.isSuccessful) return@withContext Wynik.Blad("HTTP ${r.code}")
        val o = ApiKlient.json.parseToJsonElement(r.body!!.string()).jsonObject
        // A missing or non-numeric "id" still gives Ok(0), so 0 means a successful response
        // without a readable id.
        Wynik.Ok(o["id"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0)
    }
}
