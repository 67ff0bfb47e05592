/*
 * Holds one person from the event's sharing list, built leniently from a server JSON object.
 */
package pl.teldetix.app

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

data class UdostepnionaOsoba(val uzytkownikId: Int, val login: String, val imie: String?) {
    companion object {
        fun zJson(el: JsonElement): UdostepnionaOsoba {
            // This throws if the element is not a JSON object.
            val o = el.jsonObject
            // The id is read from its text, so 7 and "7" both give 7, and a missing or non-numeric
            // id gives 0. A JSON null imie becomes a Kotlin null rather than the text "null".
            return UdostepnionaOsoba(
                uzytkownikId = o["uzytkownik_id"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
                login = o["login"]?.jsonPrimitive?.content ?: "",
                imie = o["imie"]?.jsonPrimitive?.takeUnless { it is JsonNull }?.content
            )
        }
    }
}
