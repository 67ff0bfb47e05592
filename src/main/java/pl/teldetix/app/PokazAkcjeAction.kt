/*
 * Runs the menu action picked for one event by its index: 0 marks it done, 1 to presets.size
 * snoozes it with the matching preset, presets.size + 1 opens the edit screen, and any higher
 * index deletes it. When a network call throws IOException, the operation is saved with
 * KolejkaOffline, a SyncWorker run is scheduled and an offline toast is shown. Every branch except
 * editing ends by reloading the calendar or the list.
 */
package pl.teldetix.app

import android.content.Intent
import android.widget.Toast
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class PokazAkcjeAction(
    private val index: Int,
    private val activity: MainActivity,
    private val wydarzenie: Wydarzenie,
    private val presets: List<SnoozePreset>,
) {
    suspend fun run() {
        if (index == 0) {
            try {
                when (val r = oznaczZrobione(activity, wydarzenie.id)) {
                    is Wynik.Ok -> {
                        val dzien = r.dane
                        // A success with null data shows no toast.
                        if (dzien != null) {
                            Toast.makeText(activity, "Zrobione ✓  Następny: $dzien", Toast.LENGTH_LONG).show()
                        }
                    }
                    is Wynik.Blad -> Toast.makeText(activity, "Błąd: ${r.wiadomosc}", Toast.LENGTH_SHORT).show()
                }
            } catch (e: IOException) {
                // The parameters JSON is built by hand, with the numeric id left unquoted.
                KolejkaOffline.dodaj(activity, OperacjaOffline(typ = "oznaczZrobione", parametry = """{"id":${wydarzenie.id}}"""))
                SyncWorker.zaplanuj(activity)
                Toast.makeText(activity, activity.MSG_OFFLINE, Toast.LENGTH_LONG).show()
            }
        } else if (index in 1..presets.size) {
            // Index 1 maps to presets[0].
            val p = presets[index - 1]
            val cal = Calendar.getInstance()
            // "minuty" presets shift the current time forward. Other presets move dni days ahead
            // and set the clock, so dni=1 with godzina "8" gives tomorrow at 08:00:00.
            if (p.typ == "minuty") {
                cal.add(Calendar.MINUTE, p.minuty)
            } else {
                cal.add(Calendar.DAY_OF_YEAR, p.dni)
                val parts = p.godzina.split(":")
                cal.set(Calendar.HOUR_OF_DAY, parts[0].toInt())
                // A missing minutes part counts as 0.
                cal.set(Calendar.MINUTE, (if (parts.size > 1) parts[1] else "0").toInt())
                cal.set(Calendar.SECOND, 0)
            }
            try {
                ApiKlient.snoozujDo(activity, cal, wydarzenie.id)
            } catch (e: IOException) {
                // The queued time is local wall-clock time with no zone, formatted with Locale.US
                // so the digits stay ASCII.
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                KolejkaOffline.dodaj(activity, OperacjaOffline(typ = "snooze", parametry = """{"id":${wydarzenie.id},"do_iso":"${sdf.format(cal.time)}"}"""))
                SyncWorker.zaplanuj(activity)
                Toast.makeText(activity, activity.MSG_OFFLINE, Toast.LENGTH_LONG).show()
            }
        } else if (index == presets.size + 1) {
            activity.startActivity(
                Intent(activity, DodajActivity::class.java)
                    .putExtra("edytuj_id", wydarzenie.id)
            )
            // The edit screen handles its own refresh, so the reload below is skipped.
            return
        } else {
            try {
                ApiKlient.usun(activity, wydarzenie.id)
            } catch (e: IOException) {
                KolejkaOffline.dodaj(activity, OperacjaOffline(typ = "usun", parametry = """{"id":${wydarzenie.id}}"""))
                SyncWorker.zaplanuj(activity)
                Toast.makeText(activity, activity.MSG_OFFLINE, Toast.LENGTH_LONG).show()
            }
        }
        if (activity.aktualnyWidok == "kalendarz") activity.zaladujKalendarz() else activity.zaladuj()
    }
}
