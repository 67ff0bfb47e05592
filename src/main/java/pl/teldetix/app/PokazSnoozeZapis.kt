package pl.teldetix.app

import android.widget.Toast
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Only Wynik.Ok closes the screen. Wynik.Blad leaves it open so the user can retry.
 */
private suspend fun SzczegolyActivity.pokazSnoozeZapis(cal: Calendar) {
    try {
        val r = ApiKlient.snoozujDo(this@pokazSnoozeZapis, wydarzenieId, cal)
        when (r) {
            is Wynik.Ok -> {
                Toast.makeText(this@pokazSnoozeZapis, "Odłożono ✓", Toast.LENGTH_SHORT).show()
                setResult(RESULT_OK)
                finish()
            }
            is Wynik.Blad -> Toast.makeText(this@pokazSnoozeZapis, "Błąd: ${r.wiadomosc}", Toast.LENGTH_SHORT).show()
        }
    } catch (e: IOException) {
        // Locale.US keeps digits ASCII. The time is in the device zone with no offset.
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        KolejkaOffline.dodaj(this@pokazSnoozeZapis, OperacjaOffline(
            op = "snooze",
            danePayload = """{"id":$wydarzenieId,"do_iso":"${fmt.format(cal.time)}"}"""))
        SyncWorker.zaplanuj(this@pokazSnoozeZapis)
        Toast.makeText(this@pokazSnoozeZapis, MSG_OFFLINE, Toast.LENGTH_LONG).show()
        // A queued snooze counts as done, so the caller gets RESULT_OK as when online.
        setResult(RESULT_OK); finish()
    }
}
