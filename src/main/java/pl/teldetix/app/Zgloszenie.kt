package pl.teldetix.app

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Pozycja listy zgłoszeń. */
data class Zgloszenie(
    val id: Int,
    val typ: String,
    val tytul: String,
    val status: String,
    val statusEtykieta: String,
    val createdAt: String?
) {
    companion object {
        fun zJson(o: JsonObject): Zgloszenie {
            fun s(k: String) = o[k]?.jsonPrimitive?.takeIf { it !is JsonNull }?.content
            return Zgloszenie(
                id = s("id")?.toIntOrNull() ?: 0,
                typ = s("typ") ?: "blad",
                tytul = s("tytul") ?: "",
                status = s("status") ?: "nowe",
                statusEtykieta = s("status_etykieta") ?: "",
                createdAt = s("created_at")
            )
        }
    }
}
