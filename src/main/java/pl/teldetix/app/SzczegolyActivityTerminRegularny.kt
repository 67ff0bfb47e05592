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
        // The result of setting the first date is not checked; only the cycle result decides the toast.
        ApiKlient.ustawTermin(aktywnosc, aktywnosc.wydarzenieId, data, godz)
        // On Blad nothing is shown and no result is set, so a failed cycle passes silently.
        if (ApiKlient.ustawCyklRegularny(aktywnosc, aktywnosc.wydarzenieId, reg.jednostka, reg.liczba) is Wynik.Ok) {
            Toast.makeText(aktywnosc, "Cykl ustawiony \u2713", Toast.LENGTH_SHORT).show()
            aktywnosc.setResult(Activity.RESULT_OK)
            aktywnosc.zaladuj()
        }
    }
}
