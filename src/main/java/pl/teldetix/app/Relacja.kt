package pl.teldetix.app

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
    val jaStemInicjatorem: Boolean,
)
