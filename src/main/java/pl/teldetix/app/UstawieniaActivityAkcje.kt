package pl.teldetix.app

import android.widget.Toast
import java.io.IOException

/**
 * Runs one settings or relation call. Wynik.Blad shows its message and a network failure shows
 * "Brak połączenia"; only Wynik.Ok returns true.
 */
private suspend fun wykonajAkcje(a: UstawieniaActivity, akcja: suspend () -> Wynik<Boolean>): Boolean =
    try {
        when (val r = akcja()) {
            is Wynik.Ok -> true
            is Wynik.Blad -> { Toast.makeText(a, "Błąd: ${r.wiadomosc}", Toast.LENGTH_SHORT).show(); false }
        }
    } catch (e: IOException) {
        Toast.makeText(a, "Brak połączenia", Toast.LENGTH_SHORT).show()
        false
    }

/** A relation change reloads the list only when the server accepted it. */
private suspend fun zmienRelacje(a: UstawieniaActivity, akcja: suspend () -> Wynik<Boolean>) {
    if (wykonajAkcje(a, akcja)) a.zaladujRelacje()
}

suspend fun zapiszDomyslnaGodzine(a: UstawieniaActivity, godz: String) {
    wykonajAkcje(a) { ApiKlient.zapiszUstawienieSerwer(a, "domyslna_godzina", godz) }
}

suspend fun zapiszDigest(a: UstawieniaActivity, wlaczony: Boolean) {
    wykonajAkcje(a) { ApiKlient.zapiszUstawienieSerwer(a, "digest_wlaczony", if (wlaczony) "1" else "0") }
}

suspend fun zapiszDigestGodzine(a: UstawieniaActivity, godz: String) {
    wykonajAkcje(a) { ApiKlient.zapiszUstawienieSerwer(a, "digest_godzina", godz) }
}

suspend fun akceptujZaproszenie(a: UstawieniaActivity, rel: Relacja) =
    zmienRelacje(a) { ApiKlient.akceptujRelacje(a, rel.id) }

suspend fun odrzucZaproszenie(a: UstawieniaActivity, rel: Relacja) =
    zmienRelacje(a) { ApiKlient.odrzucRelacje(a, rel.id) }

suspend fun ustawPrywatne(a: UstawieniaActivity, rel: Relacja) =
    zmienRelacje(a) { ApiKlient.zmienWidocznoscRelacji(a, rel.id, "prywatne") }

suspend fun ustawWspolne(a: UstawieniaActivity, rel: Relacja) =
    zmienRelacje(a) { ApiKlient.zmienWidocznoscRelacji(a, rel.id, "wspolne") }

suspend fun zakonczWspolprace(a: UstawieniaActivity, rel: Relacja) =
    zmienRelacje(a) { ApiKlient.zakonczRelacje(a, rel.id) }
