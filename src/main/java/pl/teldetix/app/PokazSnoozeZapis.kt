/*
 * Postpones the open event to the given time through the API. On success it confirms, returns
 * RESULT_OK and closes the screen, while an API error only shows its message and leaves the screen
 * open. A network IOException instead queues the snooze for background sync and still closes with
 * RESULT_OK.
 */
package pl.teldetix.app

import android.app.Activity
import android.widget.Toast
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

suspend fun SzczegolyActivity.pokazSnoozeZapis(cal: Calendar) {
    try {
        val r = ApiKlient.snoozujDo(this, cal, wydarzenieId)
        when (r) {
            is Wynik.Ok -> {
                Toast.makeText(this, "Odłożono ✓", Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK)
                finish()
            }
            is Wynik.Blad -> Toast.makeText(this, "Błąd: ${r.wiadomosc}", Toast.LENGTH_SHORT).show()
        }
    } catch (e: IOException) {
        // A fixed pattern with no time zone and Locale.US keeps the queued time in ASCII digits
        // whatever the device locale is.
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        KolejkaOffline.dodaj(this, OperacjaOffline(
            typ = "snooze",
            parametry = """{"id":$wydarzenieId,"do_iso":"${fmt.format(cal.time)}"}"""))
        SyncWorker.zaplanuj(this)
        Toast.makeText(this, MSG_OFFLINE, Toast.LENGTH_LONG).show()
        // Reporting success even while offline lets the caller treat the snooze as done.
        setResult(Activity.RESULT_OK); finish()
    }
}
