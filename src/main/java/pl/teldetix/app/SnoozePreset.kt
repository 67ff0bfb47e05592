package pl.teldetix.app

import kotlinx.serialization.Serializable

/** Gotowe odłożenie: typ "minuty" (za N minut) albo "dni_godzina" (za N dni o godzinie "HH:mm"). */
@Serializable
data class SnoozePreset(
    val id: String,
    val nazwa: String,
    val typ: String,
    val minuty: Int = 0,
    val dni: Int = 0,
    val godzina: String = ""
)
