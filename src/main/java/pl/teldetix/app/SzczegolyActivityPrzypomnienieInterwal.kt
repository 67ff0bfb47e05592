/*
 * Adds an extra reminder for the event this screen shows, using the given mode and minutes, and
 * toasts the outcome. The screen reloads only on success.
 */
package pl.teldetix.app

import android.widget.Toast

class SzczegolyActivityPrzypomnienieInterwal(
    private val aktywnosc: SzczegolyActivity,
    private val tryb: String,
    private val minuty: Int
) {
    suspend fun zapisz() {
        val wynik = ApiKlient.dodajPrzypomnienieDodatkowe(aktywnosc, aktywnosc.wydarzenieId, tryb, minuty)
        if (wynik is Wynik.Ok) {
            Toast.makeText(aktywnosc, "Przypomnienie dodane \u2713", Toast.LENGTH_SHORT).show()
            aktywnosc.zaladuj()
        } else if (wynik is Wynik.Blad) {
            Toast.makeText(aktywnosc, "B\u0142\u0105d: ${wynik.wiadomosc}", Toast.LENGTH_SHORT).show()
        }
    }
}
