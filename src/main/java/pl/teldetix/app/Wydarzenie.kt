/*
 * Turns one event record from a JSON object into an immutable value. The companion's zJson reads
 * each key through two local helpers, s for text and i for integers built on s, so a missing key
 * and a JSON null both become null. Required fields then fall back to defaults. No state is shared
 * between calls.
 */
package pl.teldetix.app

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Pojedyncze wydarzenie. */
data class Wydarzenie(
    val id: Int,
    val tytul: String,
    val opis: String?,
    val dataStart: String?,
    val godzinaStart: String?,
    val priorytetNazwa: String?,
    val priorytetKolor: String?,
    val kategoriaNazwa: String?,
    val kategoriaKolor: String?,
    val status: String,
    val bezTerminu: Boolean,
    val autorId: Int?,
    val autorLogin: String?,
    val widocznosc: String,
    val typPowtarzalnosciId: Int?,
    val powtarzalnoscKonfig: String?,
    val przypomnieniaAktywne: Int,
    val przypomnieniaAktywneLabel: String?,
) {
    companion object {
        /**
         * The element must be a JSON object, because any other element makes jsonObject throw.
         */
        fun zJson(e: JsonElement): Wydarzenie {
            /** Treść prymitywu pod kluczem; null gdy klucza brak albo wartość to JSON null. */
            fun s(o: kotlinx.serialization.json.JsonObject, klucz: String): String? =
                o[klucz]?.jsonPrimitive?.takeIf { it !is JsonNull }?.content

            // Both 12 and "12" give 12, while "abc" gives null instead of throwing.
            fun i(o: kotlinx.serialization.json.JsonObject, klucz: String): Int? =
                s(o, klucz)?.toIntOrNull()

            val o = e.jsonObject
            // A missing id becomes 0, but a present non-numeric id throws, because it uses toInt
            // rather than i. bez_terminu counts as true only for the integer 1, so 2 or "true"
            // give false.
            return Wydarzenie(
                id = o["id"]?.jsonPrimitive?.content?.toInt() ?: 0,
                tytul = o["tytul"]?.jsonPrimitive?.content ?: "",
                opis = s(o, "opis"),
                dataStart = s(o, "data_start"),
                godzinaStart = s(o, "godzina_start"),
                priorytetNazwa = s(o, "priorytet_nazwa"),
                priorytetKolor = s(o, "priorytet_kolor"),
                kategoriaNazwa = s(o, "kategoria_nazwa"),
                kategoriaKolor = s(o, "kategoria_kolor"),
                status = s(o, "status") ?: "aktywne",
                bezTerminu = (i(o, "bez_terminu") ?: 0) == 1,
                autorId = i(o, "autor_id"),
                autorLogin = s(o, "autor_login"),
                // Klucz "widocznosc" jest używany tylko, gdy "widocznosc_typ" w ogóle nie występuje.
                widocznosc = (o["widocznosc_typ"] ?: o["widocznosc"])
                    ?.jsonPrimitive?.takeIf { it !is JsonNull }?.content ?: "prywatne",
                typPowtarzalnosciId = i(o, "typ_powtarzalnosci_id"),
                powtarzalnoscKonfig = s(o, "powtarzalnosc_konfig"),
                przypomnieniaAktywne = i(o, "przypomnienia_aktywne") ?: 0,
                przypomnieniaAktywneLabel = s(o, "przypomnienia_aktywne_label"),
            )
        }
    }
}
