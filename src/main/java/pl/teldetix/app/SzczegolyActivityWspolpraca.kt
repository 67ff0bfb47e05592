package pl.teldetix.app

import android.widget.Toast

class SzczegolyActivityWspolpraca(
    private val isChecked: Boolean,
    private val aktywnosc: SzczegolyActivity,
    private val partner: WspolpracaPartner
) {
    suspend fun zapisz() {
        // isChecked picks share or unshare for one partner id. On success nothing shows and
        // nothing reloads.
        val r = if (isChecked) {
            ApiKlient.udostepnij(aktywnosc, aktywnosc.wydarzenieId, partner.id)
        } else {
            ApiKlient.cofnijUdostepnienie(aktywnosc, aktywnosc.wydarzenieId, partner.id)
        }
        if (r is Wynik.Blad) {
            Toast.makeText(aktywnosc, "B\u0142\u0105d: ${r.wiadomosc}", Toast.LENGTH_SHORT).show()
        }
    }
}
