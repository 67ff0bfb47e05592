/*
 * Parses the statistics JSON into counters and per-category rows. zJson turns any missing field
 * into zero, an empty name or an empty list instead of failing.
 */
package pl.teldetix.app

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Liczniki ekranu statystyk. */
data class Statystyki(
    val dzisZrobione: Int,
    val tydzienZrobione: Int,
    val miesiacZrobione: Int,
    val aktywne: Int,
    val zalegle: Int,
    val streak: Int,
    val kategorie: List<KategoriaStats>
) {
    companion object {
        fun zJson(root: JsonObject): Statystyki {
            // A missing "kategorie" key gives an empty list; an array element that is not an
            // object makes jsonObject throw.
            val kategorie = root["kategorie"]?.jsonArray?.map { el ->
                val o = el.jsonObject
                // Inside each element, a JSON null colour becomes Kotlin null rather than the text
                // "null", and a missing or non-numeric liczba becomes 0.
                KategoriaStats(
                    nazwa = o["nazwa"]?.jsonPrimitive?.content.orEmpty(),
                    kolor = o["kolor"]?.jsonPrimitive?.takeIf { it !is JsonNull }?.content,
                    liczba = o["liczba"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
                )
            } ?: emptyList()
            // Numbers are read through content, so both 5 and "5" give 5, while 5.0 or a missing
            // key gives 0.
            fun liczbaZ(klucz: String) = root[klucz]?.jsonPrimitive?.content?.toIntOrNull() ?: 0
            return Statystyki(
                dzisZrobione = liczbaZ("dzis_zrobione"),
                tydzienZrobione = liczbaZ("tydzien_zrobione"),
                miesiacZrobione = liczbaZ("miesiac_zrobione"),
                aktywne = liczbaZ("aktywne"),
                zalegle = liczbaZ("zalegle"),
                streak = liczbaZ("streak"),
                kategorie = kategorie,
            )
        }
    }
}
