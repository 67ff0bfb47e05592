package pl.teldetix.app

/** Komórka siatki kalendarza. */
data class KalendarzCell(
    val dzien: Int,
    val data: String?,
    val zdarzenia: List<Wydarzenie> = emptyList(),
    val dzisiaj: Boolean = false
)
