package pl.teldetix.app

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Szczegóły wydarzenia: komentarze, kto ma dostęp i log zmian. */
data class WydarzenieDetale(
    val wydarzenie: Wydarzenie,
    val komentarze: List<Komentarz>,
    val dostep: List<UdostepnionaOsoba>,
    val zmiany: List<Zmiana>
) {
    /** Wpis logu zmian. */
    data class Zmiana(val opis: String, val kiedy: String?, val kto: String?)

    companion object {
        fun zJson(obiekt: JsonObject): WydarzenieDetale {
            val wydarzenie = Wydarzenie.zJson(obiekt)
            // Each section is optional and becomes an empty list when absent. Log entries that
            // zmianaZJson returns as null are dropped.
            val komentarze = (obiekt["komentarze"] as? JsonArray)?.map { Komentarz.zJson(it.jsonObject) } ?: emptyList()
            val dostep = (obiekt["kto_ma_dostep"] as? JsonArray)?.map { UdostepnionaOsoba.zJson(it) } ?: emptyList()
            val zmiany = (obiekt["log_zmian"] as? JsonArray)?.mapNotNull { zmianaZJson(it) } ?: emptyList()
            return WydarzenieDetale(wydarzenie, komentarze, dostep, zmiany)
        }

        /** null dla wpisu, który nie jest obiektem albo nie ma opisu. */
        fun zmianaZJson(e: JsonElement): Zmiana? {
            val o = e as? JsonObject ?: return null
            fun s(k: String) = (o[k] as? kotlinx.serialization.json.JsonPrimitive)?.takeIf { it !is JsonNull }?.content
            return Zmiana(s("opis") ?: return null, s("kiedy"), s("kto"))
        }
    }
}
