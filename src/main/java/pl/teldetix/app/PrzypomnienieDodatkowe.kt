/*
 * Holds one extra reminder: an id, a mode, minutes before, and an alarm date.
 */
package pl.teldetix.app

data class PrzypomnienieDodatkowe(
    val id: Int,
    val tryb: String,
    val minutyPrzed: Int?,
    val dataAlarmu: String?
)
