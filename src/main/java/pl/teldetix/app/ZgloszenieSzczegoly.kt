package pl.teldetix.app

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Zgłoszenie z wątkiem wpisów; czyAdmin i kurs USD→PLN przychodzą obok zgłoszenia. */
data class ZgloszenieSzczegoly(
    val id: Int,
    val typ: String,
    val typEtykieta: String,
    val tytul: String,
    val autorImie: String?,
    val autorLogin: String?,
    val createdAt: String?,
    val status: String,
    val statusEtykieta: String,
    val moje: Boolean,
    val wpisy: List<Wpis>,
    val czyAdmin: Boolean = false,
    val usdPlnRate: Double = 4.05
) {
    /** Wpis wątku: autorTyp "ai" albo "uzytkownik"; koszt tylko przy wpisach AI. */
    data class Wpis(
        val autorTyp: String,
        val autorLogin: String?,
        val autorImie: String?,
        val createdAt: String?,
        val tresc: String,
        val costUsd: Double?,
        val tokenyInput: Int?,
        val tokenyOutput: Int?,
        val model: String?
    )

    companion object {
        private fun JsonObject.s(k: String) = this[k]?.jsonPrimitive?.takeIf { it !is JsonNull }?.content

        fun zJson(o: JsonObject): ZgloszenieSzczegoly = ZgloszenieSzczegoly(
            id = o.s("id")?.toIntOrNull() ?: 0,
            typ = o.s("typ") ?: "blad",
            typEtykieta = o.s("typ_etykieta") ?: "",
            tytul = o.s("tytul") ?: "",
            autorImie = o.s("autor_imie"),
            autorLogin = o.s("autor_login"),
            createdAt = o.s("created_at"),
            status = o.s("status") ?: "nowe",
            statusEtykieta = o.s("status_etykieta") ?: "",
            moje = o.s("moje") == "true",
            wpisy = (o["wpisy"] as? JsonArray)?.map {
                val w = it.jsonObject
                Wpis(
                    autorTyp = w.s("autor_typ") ?: "uzytkownik",
                    autorLogin = w.s("autor_login"),
                    autorImie = w.s("autor_imie"),
                    createdAt = w.s("created_at"),
                    tresc = w.s("tresc") ?: "",
                    costUsd = w.s("cost_usd")?.toDoubleOrNull(),
                    tokenyInput = w.s("tokeny_input")?.toIntOrNull(),
                    tokenyOutput = w.s("tokeny_output")?.toIntOrNull(),
                    model = w.s("model")
                )
            } ?: emptyList()
        )
    }
}
