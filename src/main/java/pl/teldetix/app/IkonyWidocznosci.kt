/*
 * Stores two icons, one for private and one for shared visibility, in shared preferences and reads
 * them back with built-in defaults. zastosuj saves only non-blank values from a settings map. The
 * getters and label builders read through wartosc, which falls back to the defaults when nothing
 * usable is stored.
 */
package pl.teldetix.app

import android.content.Context

object IkonyWidocznosci {
    private const val PREFS = "ikony_widocznosci"
    private const val KEY_PRYWATNOSCI = "ikona_prywatnosci"
    private const val KEY_WSPOLPRACY = "ikona_wspolpracy"
    private const val DEFAULT_PRYWATNOSCI = "\uD83D\uDD12"
    private const val DEFAULT_WSPOLPRACY = "\uD83E\uDD1D"

    fun zastosuj(context: Context, ustawienia: Map<String, String>) {
        val prywatnosci = ustawienia["ikona_prywatnosci"]?.trim().orEmpty()
        val wspolpracy = ustawienia["ikona_wspolpracy"]?.trim().orEmpty()
        // If both keys are missing or blank after trimming, nothing is written. A blank value
        // never overwrites a stored icon.
        if (prywatnosci.isEmpty() && wspolpracy.isEmpty()) return
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().apply {
            if (prywatnosci.isNotEmpty()) putString(KEY_PRYWATNOSCI, prywatnosci)
            if (wspolpracy.isNotEmpty()) putString(KEY_WSPOLPRACY, wspolpracy)
        }.apply()
    }

    fun prywatnosci(context: Context): String =
        wartosc(context, KEY_PRYWATNOSCI, DEFAULT_PRYWATNOSCI)

    fun wspolpracy(context: Context): String =
        wartosc(context, KEY_WSPOLPRACY, DEFAULT_WSPOLPRACY)

    /**
     * Any value other than wspolne, including an empty one, gives the private icon.
     */
    fun dlaWidocznosci(context: Context, widocznosc: String): String =
        if (widocznosc == "wspolne") wspolpracy(context) else prywatnosci(context)

    fun etykietaPrywatne(context: Context): String = "${prywatnosci(context)} Prywatne"

    fun etykietaWspolne(context: Context): String = "${wspolpracy(context)} Wspólne"

    private fun wartosc(context: Context, key: String, fallback: String): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(key, fallback)
            ?.takeIf { it.isNotBlank() }
            ?: fallback
}
