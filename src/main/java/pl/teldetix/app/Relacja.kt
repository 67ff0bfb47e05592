/*
 * Holds one relationship record between an initiating user and a partner, built from a JSON object
 * by the companion's zJson. Parsing is lenient: each field is read from a snake_case key, and a
 * missing key or an unparseable number falls back to a default rather than failing.
 */
package pl.teldetix.app

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Relacja między inicjatorem a partnerem. */
data class Relacja(
    val id: Int,
    val inicjatorLogin: String,
    val inicjatorImie: String?,
    val inicjatorId: Int? = null,
    val partnerLogin: String,
    val partnerImie: String?,
    val partnerId: Int? = null,
    val status: String,
    val domyslnaWidocznosc: String,
    val jestemInicjatorem: Boolean,
) {
    companion object {
        /**
         * A missing id becomes 0, missing logins and status become empty strings, and missing
         * visibility becomes "prywatne". jestemInicjatorem is true only when ja_inicjator parses
         * as the integer 1, so 1 or "1" gives true but "true" gives false.
         */
        fun zJson(el: JsonElement): Relacja {
            val o = el.jsonObject
            return Relacja(
                id = o["id"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
                inicjatorLogin = o["inicjator_login"]?.jsonPrimitive?.content.orEmpty(),
                inicjatorImie = o["inicjator_imie"]?.jsonPrimitive?.content,
                inicjatorId = o["inicjator_id"]?.jsonPrimitive?.takeIf { it !is JsonNull }?.content?.toIntOrNull(),
                partnerLogin = o["partner_login"]?.jsonPrimitive?.content.orEmpty(),
                partnerImie = o["partner_imie"]?.jsonPrimitive?.content,
                partnerId = o["partner_id"]?.jsonPrimitive?.takeIf { it !is JsonNull }?.content?.toIntOrNull(),
                status = o["status"]?.jsonPrimitive?.content.orEmpty(),
                domyslnaWidocznosc = o["domyslna_widocznosc"]?.jsonPrimitive?.content ?: "prywatne",
                jestemInicjatorem = (o["ja_inicjator"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0) == 1,
            )
        }
    }
}
