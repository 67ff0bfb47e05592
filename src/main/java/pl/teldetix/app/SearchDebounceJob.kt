/*
 * Waits, then runs a search for q and shows its results or an error toast.
 */
package pl.teldetix.app

import android.view.View
import android.widget.Toast
import kotlinx.coroutines.delay

class SearchDebounceJob(
    private val activity: MainActivity,
    private val q: String,
) {
    suspend fun run() {
        // The delay is a coroutine cancellation point, so a job cancelled within these 400 ms
        // sends no request.
        delay(400)
        activity.szukajAktywne = true
        activity.binding.swipe.isRefreshing = true
        when (val r = ApiKlient.szukaj(activity, q)) {
            is Wynik.Ok -> {
                activity.adapter.ustawDane(r.dane)
                activity.binding.pusto.visibility = if (r.dane.isEmpty()) View.VISIBLE else View.GONE
                // The text is set even when hidden.
                activity.binding.pusto.text = "Brak wyników dla: $q"
            }
            is Wynik.Blad -> {
                Toast.makeText(activity, "Błąd: ${r.wiadomosc}", Toast.LENGTH_SHORT).show()
            }
        }
        // Cleared after both success and error.
        activity.binding.swipe.isRefreshing = false
    }
}
