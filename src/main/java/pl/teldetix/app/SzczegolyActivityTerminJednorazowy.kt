package pl.teldetix.app

import android.app.Activity
import android.widget.Toast

class SzczegolyActivityTerminJednorazowy(
    private val aktywnosc: SzczegolyActivity,
    private val data: String,
    private val godz: String
) {
    suspend fun zapisz() {
        when (val r = ApiKlient.ustawTermin(aktywnosc, aktywnosc.wydarzenieId, data, godz)) {
            is Wynik.Ok -> {
                // The one-off cycle is set only after the date succeeds. If it fails, its message
                // replaces the success toast; the date is saved, so the screen still reloads.
                val cykl = ApiKlient.ustawCyklJednorazowy(aktywnosc, aktywnosc.wydarzenieId)
                Toast.makeText(aktywnosc, if (cykl is Wynik.Blad) "B\u0142\u0105d: ${cykl.wiadomosc}" else "Termin ustawiony \u2713", Toast.LENGTH_SHORT).show()
                aktywnosc.setResult(Activity.RESULT_OK)
                aktywnosc.zaladuj()
            }
            is Wynik.Blad -> Toast.makeText(aktywnosc, "B\u0142\u0105d: ${r.wiadomosc}", Toast.LENGTH_SHORT).show()
        }
    }
}
