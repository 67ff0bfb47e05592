/*
 * Keeps a queue of pending offline operations as one JSON array string in private
 * SharedPreferences. dodaj appends, pobierz reads, and usun removes by id. Each write parses the
 * stored array and saves the whole array back.
 */
package pl.teldetix.app

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONArray
import org.json.JSONObject

/**
 * Kolejka offline – operacje zapisane lokalnie w SharedPreferences jako tablica JSON.
 */
object KolejkaOffline {

    private const val PREF = "hmm_offline"
    private const val KLUCZ = "kolejka"

    private fun sp(c: Context) = c.getSharedPreferences(PREF, Context.MODE_PRIVATE)
    /**
     * A missing, null or unparsable stored value gives an empty array, so a corrupted queue reads
     * as empty.
     */
    private fun arr(sp: SharedPreferences) = runCatching {
        JSONArray(sp.getString(KLUCZ, "[]") ?: "[]")
    }.getOrElse { JSONArray() }

    fun dodaj(c: Context, op: OperacjaOffline) {
        val sp = sp(c)
        val a = arr(sp)
        a.put(JSONObject().apply {
            put("id", op.id); put("typ", op.typ)
            put("parametry", op.parametry); put("czas", op.czas)
        })
        sp.edit().putString(KLUCZ, a.toString()).apply()
    }

    fun pobierz(c: Context): List<OperacjaOffline> {
        return (0 until arr(sp(c)).length()).mapNotNull { i ->
            runCatching {
                // Entries without id, typ or parametry are skipped, and a missing czas becomes 0.
                arr(sp(c)).getJSONObject(i).let { o ->
                    OperacjaOffline(o.getString("id"), o.getString("typ"),
                             o.getString("parametry"), o.optLong("czas", 0L))
                }
            }.getOrNull()
        }
    }

    fun usun(c: Context, id: String) {
        val sp = sp(c)
        val a = arr(sp)
        val nowa = JSONArray()
        for (i in 0 until a.length()) {
            // Every entry with a matching id is dropped, and so is any entry that fails to parse.
            runCatching { val o = a.getJSONObject(i); if (o.getString("id") != id) nowa.put(o) }
        }
        sp.edit().putString(KLUCZ, nowa.toString()).apply()
    }

    fun ileOczekuje(c: Context) = pobierz(c).size
}
