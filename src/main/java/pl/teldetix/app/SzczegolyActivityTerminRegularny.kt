/*
 * Sets the event's first date, then a regular cycle from reg's unit and count. It stops at the
 * first failure and toasts that failure's message.
 */
package pl.teldetix.app

import android.app.Activity
import android.widget.Toast

class SzczegolyActivityTerminRegularny(
    private val aktywnosc: SzczegolyActivity,
    private val data: String,
    private val godz: String,
    private val reg: ReguleRegularnosci
) {
    suspend fun zapisz() {
        // The cycle is set only after the first date succeeds; a failure of either shows its message.
        val t = ApiKlient.ustawTermin(aktywnosc, aktywnosc.wydarzenieId, data, godz)
        // Returning the toast's Unit ends the method here, so the cycle call never runs after a
        // failed date.
        if (t is Wynik.Blad) return Toast.makeText(aktywnosc, "B\u0142\u0105d: ${t.wiadomosc}", Toast.LENGTH_SHORT).show()
        val r = ApiKlient.ustawCyklRegularny(aktywnosc, aktywnosc.wydarzenieId, reg.jednostka, reg.liczba)
        if (r is Wynik.Ok) {
            Toast.makeText(aktywnosc, "Cykl ustawiony \u2713", Toast.LENGTH_SHORT).show()
            // This is set only when both calls succeed, so a saved date with a failed cycle
            // returns no OK.
            aktywnosc.setResult(Activity.RESULT_OK)
            aktywnosc.zaladuj()
        } else if (r is Wynik.Blad) Toast.makeText(aktywnosc, "B\u0142\u0105d: ${r.wiadomosc}", Toast.LENGTH_SHORT).show()
    }
}
