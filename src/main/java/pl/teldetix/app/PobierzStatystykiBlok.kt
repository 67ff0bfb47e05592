package pl.teldetix.app

import android.content.Context
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

fun pobierzStatystykiBlok(context: Context): Wynik<Statystyki> {
    val cookie = Sesja.cookie(context) ?: return Wynik.Blad("Niezalogowany")
    val req = Request.Builder()
        .url("https://zadania.example/api/statystyki")
        .header("Cookie", "hmm_sesja=$cookie")
        .build()
    // use closes the response on every return path, including the HTTP error one.
    ApiKlient.klient.newCall(req).execute().use { r ->
        if (!r.isSuccessful) return Wynik.Blad("HTTP ${r.code}")
        val root = ApiKlient.json.parseToJsonElement(r.body!!.string()).jsonObject
        // A missing kategorie key gives an empty list, but a present non-array value throws.
        val kategorie = root["kategorie"]?.jsonArray?.map { el ->
            val o = el.jsonObject
            KategoriaStats(
                nazwa = o["nazwa"]?.jsonPrimitive?.content.orEmpty(),
                kolor = o["kolor"]?.jsonPrimitive?.takeIf { it !is JsonNull }?.content,
                liczba = o["liczba"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
            )
        } ?: emptyList()
        // Missing or non-integer counters read as 0, so "3.5" gives 0.
        fun liczbaZ(klucz: String) = root[klucz]?.jsonPrimitive?.content?.toIntOrNull() ?: 0
        return Wynik.Ok(
            Statystyki(
                dzisZrobione = liczbaZ("dzis_zrobione"),
                tydzienZrobione = liczbaZ("tydzien_zrobione"),
                miesiacZrobione = liczbaZ("miesiac_zrobione"),
                aktywne = liczbaZ("aktywne"),
                zalegle = liczbaZ("zalegle"),
                streak = liczbaZ("streak"),
                kategorie = kategorie,
            )
        )
    }
}
