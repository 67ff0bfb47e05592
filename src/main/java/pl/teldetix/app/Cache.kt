package pl.teldetix.app

import android.content.Context
import android.content.SharedPreferences

/**
 * Podręczny zapis surowego JSON-a widoków w SharedPreferences, razem z czasem zapisu.
 * Każde wywołanie przekazuje własny klucz `widok`.
 */
object Cache {
    private const val PREFS = "hmm_cache"

    private fun prefs(c: Context): SharedPreferences = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun zapiszWidok(c: Context, widok: String, jsonRaw: String) {
        // The content and its timestamp are written in one apply(), so they change together.
        prefs(c).edit().putString("widok_$widok", jsonRaw).putLong("widok_${widok}_czas", System.currentTimeMillis()).apply()
    }

    fun wczytajWidok(c: Context, widok: String): String? =
        prefs(c).getString("widok_$widok", null)

    /**
     * Returns 0 if this view was never saved.
     */
    fun czasCache(c: Context, widok: String): Long =
        prefs(c).getLong("widok_${widok}_czas", 0L)
}
