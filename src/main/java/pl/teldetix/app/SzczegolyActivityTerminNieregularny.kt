/*
 * Saves the whole list of date pairs as the event's irregular cycle in one call. On success it
 * toasts the count, marks the result OK and reloads.
 */
package pl.teldetix.app

import android.app.Activity
import android.widget.Toast

class SzczegolyActivityTerminNieregularny(
    private val aktywnosc: SzczegolyActivity,
    private val daty: List<Pair<String, String>>
) {
    suspend fun zapisz() {
        // toList() hands the API its own list, so later edits to daty do not reach it.
        when (val r = ApiKlient.ustawCyklNieregularny(aktywnosc, aktywnosc.wydarzenieId, daty.toList())) {
            is Wynik.Ok -> {
                Toast.makeText(aktywnosc, "Zapisano ${daty.size} dat \u2713", Toast.LENGTH_SHORT).show()
                aktywnosc.setResult(Activity.RESULT_OK)
                aktywnosc.zaladuj()
            }
            is Wynik.Blad -> Toast.makeText(aktywnosc, "B\u0142\u0105d: ${r.wiadomosc}", Toast.LENGTH_SHORT).show()
        }
    }
}
