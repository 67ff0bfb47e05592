/*
 * Builds a chat user from a JSON object, treating absent keys and JSON null alike; a missing or
 * non-numeric id becomes 0.
 */
package pl.teldetix.app

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Użytkownik czatu. */
data class ChatUser(val id: Int, val login: String, val imie: String?, val nazwa: String) {
    companion object {
        private fun JsonObject.zJsonStr(k: String): String? =
            this[k]?.jsonPrimitive?.takeIf { it !is JsonNull }?.content

        /**
         * The display name falls back from nazwa to a non-blank imie, then to login, then to an
         * empty string.
         */
        fun zJson(o: JsonObject) = ChatUser(
            id = o.zJsonStr("id")?.toIntOrNull() ?: 0,
            login = o.zJsonStr("login") ?: "",
            imie = o.zJsonStr("imie"),
            nazwa = o.zJsonStr("nazwa") ?: o.zJsonStr("imie")?.takeIf { it.isNotBlank() } ?: (o.zJsonStr("login") ?: "")
        )
    }
}
