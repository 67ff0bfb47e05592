/*
 * Parses a reaction from a JSON object, falling back to an empty emoji, zero count, empty user
 * list or false when fields are missing or null.
 */
package pl.teldetix.app

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

data class ChatReaction(val emoji: String, val liczba: Int, val uzytkownicy: List<String>, val moje: Boolean) {
    companion object {
        private fun JsonObject.stringValue(k: String): String? = this[k]?.jsonPrimitive?.takeUnless { it is JsonNull }?.content
        fun zJson(o: JsonObject): ChatReaction {
            // Array entries that are not primitives are dropped rather than failing the whole
            // reaction.
            val users = o["uzytkownicy"]?.jsonArray?.mapNotNull { try { it.jsonPrimitive.content } catch (e: Exception) { null } } ?: emptyList()
            // A count of "3" gives 3, while "abc" gives 0; moje is true only for the text "true"
            // or "1".
            return ChatReaction(o.stringValue("emoji") ?: "", o.stringValue("liczba")?.toIntOrNull() ?: 0, users, o.stringValue("moje").let { it == "true" || it == "1" })
        }
    }
}
