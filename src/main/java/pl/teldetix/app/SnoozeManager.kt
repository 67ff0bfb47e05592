/*
 * Loads and saves the user's snooze presets as one JSON list under a single key of the settings
 * preferences file. It falls back to five built-in presets when nothing is stored or the stored
 * text cannot be decoded.
 */
package pl.teldetix.app

import android.content.Context
import java.util.UUID
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

object SnoozeManager {

    /**
     * ignoreUnknownKeys lets stored lists that carry extra fields still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    private const val PREF = "hmm_ustawienia"
    private const val KEY = "snooze_presets"

    fun pobierz(c: Context): List<SnoozePreset> {
        val s = c.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(KEY, null)
        if (s == null) return domyslne()
        return try {
            json.decodeFromString(ListSerializer(SnoozePreset.serializer()), s)
        } catch (e: Exception) {
            domyslne()
        }
    }

    fun zapisz(c: Context, lista: List<SnoozePreset>) {
        c.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
            .putString(KEY, json.encodeToString(ListSerializer(SnoozePreset.serializer()), lista))
            .apply()
    }

    /**
     * Random UUID strings give new presets ids distinct from each other and from the built-in d1
     * to d5.
     */
    fun noweId(): String = UUID.randomUUID().toString()

    private fun domyslne() = listOf(
        SnoozePreset("d1", "Za 15 minut", "minuty", 15),
        SnoozePreset("d2", "Za 1 godzinę", "minuty", 60),
        SnoozePreset("d3", "Za 2 godziny", "minuty", 120),
        SnoozePreset("d4", "Jutro o 09:00", "dni_godzina", dni = 1, godzina = "09:00"),
        SnoozePreset("d5", "Jutro o 15:00", "dni_godzina", dni = 1, godzina = "15:00"),
    )
}
