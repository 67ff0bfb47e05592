/*
 * Builds a chat attachment from a server JSON object; absent or null keys become defaults, such as
 * "plik" for the file name.
 */
package pl.teldetix.app

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Załącznik do wiadomości czatu.
 */
data class ChatAttachment(
    val id: Int,
    val nazwaPliku: String,
    val mime: String,
    val rozmiarLabel: String,
    val url: String,
) {
    companion object {
        fun zJson(o: JsonObject): ChatAttachment {
            // A JsonNull becomes null, while any other primitive yields its text, so the number 5
            // and the string "5" both read as "5".
            fun s(k: String): String? = o[k]?.jsonPrimitive
                ?.let { if (it is JsonNull) null else it.content }
            // A missing or non-integer id, such as "7.5", becomes 0.
            val id = s("id")?.toIntOrNull() ?: 0
            return ChatAttachment(
                id = id,
                nazwaPliku = s("nazwa_pliku") ?: "plik",
                mime = s("mime") ?: "",
                rozmiarLabel = s("rozmiar_label") ?: "",
                url = s("url") ?: "",
            )
        }
    }
}
