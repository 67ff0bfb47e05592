/*
 * Turns one server JSON message into a ChatMessage, building its attachment and reaction lists
 * through their own zJson factories. Scalar fields are read as text by local helpers, so a number,
 * a quoted string or a boolean primitive parses the same way.
 */
package pl.teldetix.app

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Wiadomość czatu.
 *
 * reply_to_id != null → to odpowiedź na inną wiadomość.
 *
 * watek_root_id != null → wiadomość należy do wątku.
 */
data class ChatMessage(
    val id: Int,
    val pokojId: Int,
    val autorId: Int,
    val autor: String,
    val autorLogin: String,
    val tresc: String,
    val moje: Boolean,
    val usunieta: Boolean,
    val createdAt: String?,
    val edytowanoO: String?,
    val replyToId: Int?,
    val replyAuthor: String?,
    val replyPreview: String?,
    val watekRootId: Int?,
    val watekToken: String?,
    val watekIle: Int,
    val zalaczniki: List<ChatAttachment>,
    val reakcje: List<ChatReaction>,
) {
    companion object {
        fun zJson(o: JsonObject): ChatMessage {
            fun s(k: String): String? = o[k]?.jsonPrimitive
                ?.let { if (it is JsonNull) null else it.content }
            // A missing, null or unparsable value gives def, e.g. "abc" gives 0; ni keeps such
            // values null, so an optional reference never reads as id 0.
            fun i(k: String, def: Int = 0): Int = s(k)?.toIntOrNull() ?: def
            fun ni(k: String): Int? = s(k)?.toIntOrNull()
            // Only the exact texts true or 1 count as true; "yes", 0 or a missing key give false.
            fun b(k: String): Boolean = s(k) == "true" || s(k) == "1"

            // A missing key gives an empty list; each array element is read as a JSON object.
            val zal = o["zalaczniki"]?.jsonArray?.map { ChatAttachment.zJson(it.jsonObject) }
                ?: emptyList()
            val reak = o["reakcje"]?.jsonArray?.map { ChatReaction.zJson(it.jsonObject) }
                ?: emptyList()

            return ChatMessage(
                id = i("id"),
                pokojId = i("pokoj_id"),
                autorId = i("autor_id"),
                autor = s("autor") ?: s("autor_login") ?: "?",
                autorLogin = s("autor_login") ?: "",
                tresc = s("tresc") ?: "",
                moje = b("moje"),
                usunieta = b("usunieta"),
                createdAt = s("created_at"),
                edytowanoO = s("edytowano_o"),
                replyToId = ni("reply_to_id"),
                replyAuthor = s("reply_author"),
                replyPreview = s("reply_preview"),
                watekRootId = ni("watek_root_id"),
                watekToken = s("watek_token"),
                watekIle = i("watek_ile"),
                zalaczniki = zal,
                reakcje = reak,
            )
        }
    }
}
