/*
 * Parses a chat room from a JSON object and tolerates missing or null fields by substituting
 * defaults. The partner icon is not a direct field: it is taken from the participants array,
 * preferring the entry whose id equals partner_id.
 */
package pl.teldetix.app

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

data class ChatRoom(
    val id: Int,
    val slug: String,
    val nazwa: String,
    val ikona: String?,
    val partnerIkona: String?,
    val opis: String?,
    val typ: String,
    val nieprzeczytane: Int,
    val partnerId: Int?,
) {
    companion object {
        private fun JsonObject.stringValue(k: String): String? = this[k]?.jsonPrimitive?.takeUnless { it is JsonNull }?.content
        fun zJson(o: JsonObject): ChatRoom = ChatRoom(
            id = o.stringValue("id")?.toIntOrNull() ?: 0,
            slug = o.stringValue("slug") ?: "",
            nazwa = o.stringValue("nazwa") ?: o.stringValue("slug") ?: "Chat",
            ikona = o.stringValue("ikona"),
            partnerIkona = ikonaPartnera(o),
            opis = o.stringValue("opis"),
            typ = o.stringValue("typ") ?: "zespol",
            nieprzeczytane = o.stringValue("nieprzeczytane")?.toIntOrNull() ?: 0,
            partnerId = o.stringValue("partner_id")?.toIntOrNull(),
        )

        // Icon of the participant matching partner_id, otherwise of the first participant.
        private fun ikonaPartnera(o: JsonObject): String? {
            val partnerId = o.stringValue("partner_id")?.toIntOrNull()
            // Without a participants array there is no partner icon.
            val uczestnicy = o["uczestnicy"]?.jsonArray ?: return null
            val objekty = uczestnicy.mapNotNull { it.jsonObject }
            // With partner_id "7" and participants with ids 3 and 7, the second one's icon is
            // used; a null or unmatched id picks the first.
            val partner = objekty.firstOrNull { partnerId != null && it.stringValue("id")?.toIntOrNull() == partnerId }
                ?: objekty.firstOrNull()
            return partner?.stringValue("ikona")
        }
    }
}
