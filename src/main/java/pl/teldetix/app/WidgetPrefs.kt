package pl.teldetix.app

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.LayoutRes

/** Ustawienia widżetów zapisane na urządzeniu (prefs "hmm_widget"). */
object WidgetPrefs {
    private const val PREFS = "hmm_widget"

    private fun prefs(c: Context): SharedPreferences = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** "dzis", "tydzien" albo "aktywne" (domyślnie). */
    fun widok(c: Context): String = prefs(c).getString("widok", "aktywne") ?: "aktywne"
    fun zapiszWidok(c: Context, widok: String) { prefs(c).edit().putString("widok", widok).apply() }

    /** Liczba wydarzeń widżetu listy, 1..10. */
    fun ile(c: Context): Int = prefs(c).getInt("ile", 3).coerceIn(1, 10)
    fun zapiszIle(c: Context, ile: Int) { prefs(c).edit().putInt("ile", ile.coerceIn(1, 10)).apply() }

    /** Wiersze widżetu "Dziś": tyle co lista, najwyżej 5. */
    fun ileDzis(c: Context): Int = ile(c).coerceAtMost(5)

    fun pokazujDate(c: Context): Boolean = prefs(c).getBoolean("pokazuj_date", true)
    fun zapiszPokazujDate(c: Context, pokazuj: Boolean) { prefs(c).edit().putBoolean("pokazuj_date", pokazuj).apply() }

    /** "kompaktowy", "standardowy" (domyślnie) albo "duzy". */
    fun styl(c: Context): String = prefs(c).getString("styl", "standardowy") ?: "standardowy"
    fun zapiszStyl(c: Context, styl: String) { prefs(c).edit().putString("styl", styl).apply() }

    /** Układ widżetu "Dziś" dla wybranego stylu. */
    @LayoutRes
    fun layoutRes(c: Context): Int = when (styl(c)) {
        "kompaktowy" -> R.layout.widget_dzis_kompaktowy
        "duzy" -> R.layout.widget_dzis_duzy
        else -> R.layout.widget_dzis
    }
}
