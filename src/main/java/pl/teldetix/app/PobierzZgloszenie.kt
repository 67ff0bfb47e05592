/*
 * Fetches one report by id for the logged-in session, sending the cookie from Sesja as hmm_sesja.
 * The report sits under zgloszenie, while the admin flag and rate sit at the top level and are
 * copied onto the parsed ZgloszenieSzczegoly.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

suspend fun pobierzZgloszenie(c: Context, id: Int): Wynik<ZgloszenieSzczegoly> = withContext(Dispatchers.IO) {
    val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val req = Request.Builder()
        .url("${Konfig.serwisUrl}/api/zgloszenia/$id")
        .header("Cookie", "hmm_sesja=$cookie")
        .build()
    ApiKlient.klient.newCall(req).execute().use { r ->
        if (!r.isSuccessful) return@withContext Wynik.Blad("HTTP ${r.code}")
        val o = ApiKlient.json.parseToJsonElement(r.body!!.string()).jsonObject
        // Only the exact strings true or false parse, so 1, TRUE or a missing key all give false.
        val czyAdmin = o["czy_admin"]?.jsonPrimitive?.content?.toBooleanStrictOrNull() ?: false
        // A missing or non-numeric rate falls back to 4.05.
        val rate = o["usd_pln_rate"]?.jsonPrimitive?.content?.toDoubleOrNull() ?: 4.05
        val jz = o["zgloszenie"]?.jsonObject ?: return@withContext Wynik.Blad("Brak danych")
        return@withContext Wynik.Ok(
            ZgloszenieSzczegoly.zJson(jz).copy(czyAdmin = czyAdmin, usdPlnRate = rate)
        )
    }
}
