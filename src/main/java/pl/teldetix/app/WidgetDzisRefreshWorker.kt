/*
 * Background job that redraws every widget of the WidgetDzis provider with up to five dated
 * events. It fetches the events once per run and reads the row count and date setting from
 * WidgetPrefs. It then builds a fresh RemoteViews for each widget id and pushes it with
 * updateAppWidget. Rows are fixed slots addressed by index into three parallel id lists.
 */
package pl.teldetix.app

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WidgetDzisRefreshWorker(c: Context, p: WorkerParameters) : CoroutineWorker(c, p) {
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // Everything runs on the IO dispatcher, and any exception from the fetch or the widget
        // updates ends in Result.retry, so WorkManager runs the job again.
        try {
            // A non-Ok result is treated as no events.
            val w = (pobierzWydarzenia(applicationContext, WidgetPrefs.widok(applicationContext), null, null, null, null, 0, null) as? Wynik.Ok)?.dane?.lista ?: emptyList()
            // Undated events are dropped here, so formatujCzas below always gets bezTerminu false
            // and a non-null date.
            val zTerminem = w.filter { !it.bezTerminu && it.dataStart != null }
            val ileWierszy = WidgetPrefs.ileDzis(applicationContext)
            val pokazDate = WidgetPrefs.pokazujDate(applicationContext)
            val appWidgetManager = AppWidgetManager.getInstance(applicationContext)
            val ids = appWidgetManager.getAppWidgetIds(ComponentName(applicationContext, WidgetDzis::class.java))
            // Index i in these three lists addresses the same row, and the five entries cap the
            // rows at five whatever ileDzis returns.
            val wierszIds = listOf(
                R.id.widget_dzis_row1, R.id.widget_dzis_row2, R.id.widget_dzis_row3,
                R.id.widget_dzis_row4, R.id.widget_dzis_row5
            )
            val czasIds = listOf(
                R.id.widget_dzis_czas1, R.id.widget_dzis_czas2, R.id.widget_dzis_czas3,
                R.id.widget_dzis_czas4, R.id.widget_dzis_czas5
            )
            val tytulIds = listOf(
                R.id.widget_dzis_tytul1, R.id.widget_dzis_tytul2, R.id.widget_dzis_tytul3,
                R.id.widget_dzis_tytul4, R.id.widget_dzis_tytul5
            )
            for (id in ids) {
                val layout = WidgetPrefs.layoutRes(applicationContext)
                val views = RemoteViews(applicationContext.packageName, layout)
                val openAppIntent = Intent(applicationContext, MainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // The same request code and intent are used for every widget id, so all widgets
                // share one PendingIntent.
                val openAppPending = PendingIntent.getActivity(
                    applicationContext, 0, openAppIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                views.setOnClickPendingIntent(R.id.widget_dzis_root, openAppPending)
                views.setOnClickPendingIntent(R.id.widget_dzis_zobacz_wszystkie, openAppPending)
                // With no dated events every row and the empty label are hidden, leaving only the
                // footer link.
                if (zTerminem.isEmpty()) {
                    // wszystkie wiersze i 'pusty' ukryte, widoczna tylko stopka
                    for (wid in wierszIds) views.setViewVisibility(wid, View.GONE)
                    views.setViewVisibility(R.id.widget_dzis_pusty, View.GONE)
                    views.setViewVisibility(R.id.widget_dzis_zobacz_wszystkie, View.VISIBLE)
                } else {
                    views.setViewVisibility(R.id.widget_dzis_pusty, View.GONE)
                    for ((idx, wierszId) in wierszIds.withIndex()) {
                        // A slot gets an event only within the configured row count. For example,
                        // ileWierszy 3 with 4 events fills rows 1-3 and hides rows 4-5.
                        val wydarz = if (idx < ileWierszy) zTerminem.getOrNull(idx) else null
                        if (wydarz != null) {
                            val czasTekst = if (pokazDate) {
                                formatujCzas(wydarz.dataStart, wydarz.godzinaStart, wydarz.bezTerminu)
                            } else {
                                // Only the first five characters of the time are kept, so 14:59:00
                                // becomes 14:59, and no time gives an empty cell.
                                wydarz.godzinaStart?.take(5) ?: ""
                            }
                            views.setTextViewText(czasIds[idx], czasTekst)
                            views.setTextViewText(
                                tytulIds[idx], "${IkonyWidocznosci.dlaWidocznosci(applicationContext, wydarz.widocznosc)} ${wydarz.tytul}"
                            )
                            views.setViewVisibility(wierszId, View.VISIBLE)
                        } else {
                            views.setViewVisibility(wierszId, View.GONE)
                        }
                    }
                    // stopka widoczna tylko gdy wydarzen jest mniej niz wierszy do wyswietlenia
                    val pokazStopke = zTerminem.size < ileWierszy
                    views.setViewVisibility(R.id.widget_dzis_zobacz_wszystkie,
                        if (pokazStopke) View.VISIBLE else View.GONE)
                }
                appWidgetManager.updateAppWidget(id, views)
            }
            Result.success()
        } catch (e: Exception) { Result.retry() }
    }

    // Format "14:59" lub "Dziś" dla dzisiaj, "7 maj" z opcjonalna godzina w nowej linii dla innych dni.
    private fun formatujCzas(dataStart: String?, godzinaStart: String?, bezTerminu: Boolean): String {
        if (bezTerminu) return "—"
        if (dataStart == null) return "—"
        return try {
            val dzisiaj = LocalDate.now()
            // parse expects the ISO year-month-day form, and anything else throws and falls to the
            // dash in the catch.
            val data = LocalDate.parse(dataStart)
            val hhmm = godzinaStart?.take(5)
            when {
                data == dzisiaj -> hhmm ?: "Dziś"
                else -> {
                    // monthValue runs from 1 to 12, so subtracting one indexes the twelve
                    // abbreviations, and May gives maj.
                    val skrotMiesiaca = arrayOf("sty","lut","mar","kwi","maj","cze","lip","sie","wrz","paź","lis","gru")[data.monthValue - 1]
                    val dzienIMiesiac = "${data.dayOfMonth} $skrotMiesiaca"
                    if (hhmm != null) "$dzienIMiesiac\n$hhmm" else dzienIMiesiac
                }
            }
        } catch (_: Exception) { "—" }
    }
}
