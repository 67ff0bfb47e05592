/*
 * Fetches the event list and single events from the service, sending the stored session cookie as
 * hmm_sesja; with no cookie, both return Niezalogowany without making a request. The list call
 * builds its query from optional filters. On success it caches the body for the view, then parses
 * it. On an HTTP error or IOException it falls back to ApiKlient.sprobujCache for the same view. A
 * 401 also clears the session, so later calls stop at the cookie check.
 */
package pl.teldetix.app

import android.content.Context
import java.io.IOException
import java.net.URLEncoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

internal suspend fun pobierzWydarzenia(c: Context, widok: String, kategoriaId: Int?, priorytetId: Int?, dataOd: String?, dataDo: String?, strona: Int, widocznosc: String?): Wynik<ListaWydarzen> {
    val cookie = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    val url = buildString {
        append("${Konfig.serwisUrl}/api/wydarzenia?widok=$widok")
        if (kategoriaId != null) append("&kategoria_id=$kategoriaId")
        if (priorytetId != null) append("&priorytet_id=$priorytetId")
        // Dates are URL-encoded; null or blank dates leave the parameter out entirely.
        if (!dataOd.isNullOrBlank()) append("&data_od=" + URLEncoder.encode(dataOd, "UTF-8"))
        if (!dataDo.isNullOrBlank()) append("&data_do=" + URLEncoder.encode(dataDo, "UTF-8"))
        // A page of 0 or below sends no strona, while strona=2 appends &strona=2.
        if (strona > 0) append("&strona=$strona")
        // Widoczność wysyłana tylko, gdy wybrano filtr inny niż "wszystkie".
        if (!widocznosc.isNullOrBlank() && widocznosc != "wszystkie") append("&widocznosc=$widocznosc")
    }
    val req = Request.Builder().url(url).header("Cookie", "hmm_sesja=$cookie").build()
    try {
        ApiKlient.klient.newCall(req).execute().use { r ->
            if (!r.isSuccessful) {
                // Clearing the session on 401 happens before the cache fallback, so the caller
                // still gets cached data this time.
                if (r.code == 401) Sesja.wyczysc(c)
                return ApiKlient.sprobujCache(c, widok, "HTTP ${r.code}")
            }
            val body = r.body?.string() ?: ""
            // Caching comes before parsing, so the stored copy for this widok is the raw response
            // text.
            Cache.zapiszWidok(c, widok, body)   // świeże dane nadpisują cache
            val root = ApiKlient.json.parseToJsonElement(body).jsonObject
            val arr = root["wydarzenia"] as? JsonArray
                ?: return Wynik.Blad("Brak pola wydarzenia")
            val lista = arr.map { Wydarzenie.zJson(it) }
            // has_more counts only when its text is exactly true or false; absence or anything
            // else gives false.
            val hasMore = root["has_more"]?.jsonPrimitive?.content?.toBooleanStrictOrNull() ?: false
            // A missing or JSON null planner yields null instead of failing the parse.
            val planner = root["planner"]?.takeIf { it !is JsonNull }?.jsonObject?.let { PlannerConfig.zJson(it) }
            return Wynik.Ok(ListaWydarzen(lista, hasMore, planner))
        }
    } catch (e: IOException) {
        return ApiKlient.sprobujCache(c, widok, "Brak sieci")
    }
}

internal suspend fun pobierzWydarzenie(c: Context, id: Int): Wynik<Wydarzenie> {
    val cookie = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    val req = Request.Builder().url("${Konfig.serwisUrl}/api/wydarzenia/$id").header("Cookie", "hmm_sesja=$cookie").build()
    ApiKlient.klient.newCall(req).execute().use { r ->
        if (!r.isSuccessful) return Wynik.Blad("HTTP ${r.code}")
        val obj = ApiKlient.json.parseToJsonElement(r.body!!.string()).jsonObject
        val w = obj["wydarzenie"] ?: return Wynik.Blad("brak")
        return Wynik.Ok(Wydarzenie.zJson(w))
    }
}
