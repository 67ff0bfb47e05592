/*
 * Fetches the extra reminders of one event over HTTP on the IO dispatcher, sending the stored
 * session cookie, and maps each object in the response's "przypomnienia" array to a
 * PrzypomnienieDodatkowe. A missing cookie or an unsuccessful status gives Wynik.Blad, while an
 * absent array gives an empty Ok list.
 */
package pl.teldetix.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

/** Przypomnienia dodatkowe wydarzenia (tryb + minuty_przed / data_alarmu). */
suspend fun ApiKlient.pobierzPrzypomnieniaDodatkowe(c: Context, id: Int): Wynik<List<PrzypomnienieDodatkowe>> =
    withContext(Dispatchers.IO) {
        val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
        val req = Request.Builder()
            .url("${Konfig.serwisUrl}/api/wydarzenia/$id/przypomnienia-dodatkowe")
            .header("Cookie", "hmm_sesja=$cookie")
            .build()
        ApiKlient.klient.newCall(req).execute().use { r ->
            if (!r.isSuccessful) return@withContext Wynik.Blad("HTTP ${r.code}")
            val body = ApiKlient.json.parseToJsonElement(r.body!!.string()).jsonObject
            val lista = body["przypomnienia"]?.jsonArray?.map {
                val o = it.jsonObject
                // Returns null both for a missing key and for an explicit JSON null, otherwise the
                // primitive's text. For example, "minuty_przed": 15 gives "15" and then 15, while
                // "minuty_przed": "abc" gives null after toIntOrNull.
                fun t(k: String): String? = when (val e = o[k]) {
                    null -> null
                    else -> e.jsonPrimitive.let { p -> if (p is JsonNull) null else p.content }
                }
                PrzypomnienieDodatkowe(
                    id = t("id")?.toIntOrNull() ?: 0,
                    tryb = t("tryb") ?: "",
                    minutyPrzed = t("minuty_przed")?.toIntOrNull(),
                    dataAlarmu = t("data_alarmu")
                )
            } ?: emptyList()
            Wynik.Ok(lista)
        }
    }
