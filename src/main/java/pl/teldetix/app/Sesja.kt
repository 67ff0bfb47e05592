/*
 * Keeps the logged-in session (cookie, login, display name and user id) in a private
 * SharedPreferences file so it survives restarts. Login state is just whether a cookie is stored.
 */
package pl.teldetix.app

import android.content.Context
import android.content.SharedPreferences

object Sesja {
    private const val PREFS = "hmm_sesja"
    private const val KEY_COOKIE = "cookie"
    private const val KEY_LOGIN = "login"
    private const val KEY_IMIE = "imie"
    private const val KEY_USER_ID = "user_id"

    private fun prefs(c: Context): SharedPreferences =
        c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * A null name is stored as an empty string, which imie() reports as null. A null userId leaves
     * any earlier stored id in place.
     */
    fun zapisz(c: Context, cookie: String, login: String, imie: String? = null, userId: Int? = null) {
        prefs(c).edit().putString(KEY_COOKIE, cookie).putString(KEY_LOGIN, login)
            .putString(KEY_IMIE, imie ?: "")
            .apply { if (userId != null) putString(KEY_USER_ID, userId.toString()) }.apply()
    }
    fun cookie(c: Context): String? = prefs(c).getString(KEY_COOKIE, null)
    fun login(c: Context): String? = prefs(c).getString(KEY_LOGIN, null)
    /**
     * The id is kept as a string, so an unparseable value yields null.
     */
    fun userId(c: Context): Int? = prefs(c).getString(KEY_USER_ID, null)?.toIntOrNull()
    fun imie(c: Context): String? = prefs(c).getString(KEY_IMIE, null)?.takeIf { it.isNotBlank() }
    fun zapiszImie(c: Context, imie: String) { prefs(c).edit().putString(KEY_IMIE, imie).apply() }
    fun zapiszUserId(c: Context, id: Int) { prefs(c).edit().putString(KEY_USER_ID, id.toString()).apply() }
    fun czyZalogowany(c: Context): Boolean = cookie(c) != null
    /**
     * Removing every key also logs the user out.
     */
    fun wyczysc(c: Context) { prefs(c).edit().clear().apply() }
}
