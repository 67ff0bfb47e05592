package pl.teldetix.app

import android.widget.Toast

class SzczegolyActivityWspolpraca(
    private val udostepnic: Boolean,
    private val aktywnosc: SzczegolyActivity,
    private val partner: WspolpracaPartner
) {
    suspend fun zapisz() {
        // udostepnic picks share or unshare for one partner id. On success nothing shows and
        // nothing reloads.
        val r = if (udostepnic) {
            ApiKlient.udostepnij(aktywnosc, aktywnosc.wydarzenieId, partner.id)
        } else {
            ApiKlient.cofnijUdostepnienie(aktywnosc, aktywnosc.wydarzenieId, partner.id)
        }
        if (r is Wynik.Blad) {
            Toast.makeText(aktywnosc, "B\u0142\u0105d: ${r.wiadomosc}", Toast.LENGTH_SHORT).show()
        }
    }
}
