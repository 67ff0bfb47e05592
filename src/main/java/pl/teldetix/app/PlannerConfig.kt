/*
 * Builds planner view settings from a JSON object: night and evening time bounds as text, plus two
 * collapse flags. Private helpers read each key with a fallback, and zJson assembles the result
 * from them.
 */
package pl.teldetix.app

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** Ustawienia widoku planera: granice nocy/wieczora + które kolumny są zwinięte. */
data class PlannerConfig(
    val nocStart: String,       // "00:00"
    val nocKoniec: String,      // "05:59"
    val wieczorStart: String,   // "22:00"
    val wieczorKoniec: String,  // "23:59"
    val zwinietaNoc: Boolean,
    val zwinietyWieczor: Boolean,
) {
    /**
     * The helpers are private here, so zJson is the only way in.
     */
    companion object {
        /** Pobiera pole tekstowe z obiektu, z bezpiecznym domyślnikiem. */
        private fun JsonObject.str(k: String, def: String) =
            this[k]?.jsonPrimitive?.let { if (it is JsonNull) null else it.contentOrNull }
                ?.takeIf { it.isNotBlank() } ?: def

        /** Pole flagi: każda wartość poza "0" (także brak pola) daje true. */
        private fun JsonObject.bln(k: String): Boolean =
            (this[k]?.jsonPrimitive?.let { if (it is JsonNull) null else it.contentOrNull }
                ?: "1") != "0"

        /**
         * Each read key must hold a JSON primitive, since jsonPrimitive throws for objects and
         * arrays. A blank or null time falls back to its default.
         */
        fun zJson(o: JsonObject): PlannerConfig {
            // take(5) keeps "HH:MM", so "22:00:00" becomes "22:00". Flags: a missing key gives
            // true, "0" gives false.
            return PlannerConfig(
                nocStart = o.str("noc_start", "00:00").take(5),
                nocKoniec = o.str("noc_koniec", "05:59").take(5),
                wieczorStart = o.str("wieczor_start", "22:00").take(5),
                wieczorKoniec = o.str("wieczor_koniec", "23:59").take(5),
                zwinietaNoc = o.bln("planner_zwinieta_noc"),
                zwinietyWieczor = o.bln("planner_zwiniety_wieczor"),
            )
        }
    }
}
