/*
 * Uploads a recorded voice file as a comment on the open event. After a successful upload it
 * reloads the comments and redraws them, and it deletes the local file afterwards.
 */
package pl.teldetix.app

import android.view.View
import android.widget.Toast
import java.io.File

suspend fun SzczegolyActivity.wyslijNagranie(plik: File) {
    val bytes = plik.readBytes()
    val res = ApiKlient.uploadKomentarzGlosowy(this, wydarzenieId, bytes, plik.name)
    if (res is Wynik.Ok) {
        Toast.makeText(this, "Komentarz głosowy wysłany ✓", Toast.LENGTH_SHORT).show()
        val komRes = ApiKlient.pobierzKomentarze(this, wydarzenieId)
        if (komRes is Wynik.Ok) {
            // Old views are removed first so the reloaded list does not get added after the
            // previous one.
            binding.kontenerKomentarze.removeAllViews()
            binding.txtBrakKomentarzy.visibility = View.GONE
            binding.tytulKomentarze.visibility   = View.GONE
            renderujKomentarze(komRes.dane)
        }
    } else {
        Toast.makeText(this, "Błąd wysyłania notatki", Toast.LENGTH_SHORT).show()
    }
    // This runs after both success and failure, so a failed upload cannot be retried from this
    // file.
    plik.delete()
}
