package pl.teldetix.app

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import kotlinx.coroutines.runBlocking

/** Widżet jednego wydarzenia: pierwsze z widoku ustawionego dla widżetów; tap otwiera appkę. */
class WidgetPojedyncze : AppWidgetProvider() {
    override fun onUpdate(c: Context, manager: AppWidgetManager, ids: IntArray) {
        // Sieć poza wątkiem głównym odbiornika.
        Thread {
            try {
                val w = (runBlocking { pobierzWydarzenia(c, WidgetPrefs.widok(c), null, null, null, null, 0, null) }
                    as? Wynik.Ok)?.dane?.lista?.firstOrNull()
                val otworz = PendingIntent.getActivity(c, 2, Intent(c, MainActivity::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                for (id in ids) {
                    val views = RemoteViews(c.packageName, R.layout.widget_pojedyncze)
                    views.setTextViewText(R.id.widget_pojedyncze_tytul, w?.tytul ?: "Brak wydarzeń")
                    views.setTextViewText(R.id.widget_pojedyncze_kiedy,
                        listOfNotNull(w?.dataStart, w?.godzinaStart?.take(5)).joinToString(" "))
                    views.setOnClickPendingIntent(R.id.widget_pojedyncze_root, otworz)
                    manager.updateAppWidget(id, views)
                }
            } catch (_: Exception) {
            }
        }.start()
    }
}
