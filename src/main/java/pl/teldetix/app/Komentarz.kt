/*
 * Builds a comment model from a JSON object, using defaults for absent fields.
 */
package pl.teldetix.app

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Komentarz — tekstowy lub z załącznikiem audio.
 */
data class Komentarz(
    val id: Int,
    val tresc: String,
    val autorLogin: String?,
    val autorImie: String?,
    val createdAt: String?,
    val typ: String,          // domyślnie "tekst"
    val audioZalacznikId: Int?,
    val audioNazwaPliku: String?,
) {
    companion object {
        fun zJson(o: JsonObject): Komentarz {
            // Returns a field's text, or null when the key is missing or holds JSON null.
            fun s(k: String) = o[k]?.jsonPrimitive?.let { if (it is JsonNull) null else it.content }
            // A missing id becomes 0 and a missing typ becomes "tekst". A non-numeric audio id
            // becomes null, but a non-numeric id throws.
            return Komentarz(
                id = s("id")?.toInt() ?: 0,
                tresc = s("tresc") ?: "",
                autorLogin = s("autor_login"),
                autorImie = s("autor_imie"),
                createdAt = s("created_at"),
                typ = s("typ") ?: "tekst",
                audioZalacznikId = s("audio_zalacznik_id")?.toIntOrNull(),
                audioNazwaPliku = s("audio_nazwa_pliku"),
            )
        }
    }
}
