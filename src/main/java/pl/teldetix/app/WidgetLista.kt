/*
 * On each update, binds every list widget to WidgetListaService, points its Dodaj button at
 * DodajActivity and its rows at MainActivity, then asks the list to reload.
 */
package pl.teldetix.app

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews

/**
 * Widget wyswietlajacy liste N wydarzen.
 * Uzywa RemoteViewsService, zeby kazdy wiersz byl osobna pozycja - klikniecie na wiersz
 * otwiera appke.
 */
class WidgetLista : AppWidgetProvider() {
    override fun onUpdate(c: Context, manager: AppWidgetManager, ids: IntArray) {
        for (id in ids) {
            val views = RemoteViews(c.packageName, R.layout.widget_lista)

            val intent = Intent(c, WidgetListaService::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                // Intent comparison ignores extras, so encoding the intent with its widget id into
                // the data URI keeps each widget's adapter separate.
                data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
            }
            views.setRemoteAdapter(R.id.widget_lista, intent)
            views.setEmptyView(R.id.widget_lista, R.id.widget_pusto)

            // Przycisk "Dodaj" -> DodajActivity
            val dodajIntent = Intent(c, DodajActivity::class.java).apply {
                // The per-widget action, data and request code id + 1000 give each widget its own
                // Dodaj PendingIntent, so FLAG_UPDATE_CURRENT for one widget does not overwrite
                // another's.
                action = "pl.teldetix.app.WIDGET_LISTA_DODAJ_$id"
                data = Uri.parse("hmm://widget/lista/$id/dodaj")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            val dodajPi = PendingIntent.getActivity(
                c, id + 1000, dodajIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.widget_dodaj, dodajPi)

            // Klikniecie wiersza -> MainActivity (template PendingIntent)
            val openIntent = Intent(c, MainActivity::class.java)
            val openPi = PendingIntent.getActivity(
                c, 1, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // Each row's empty fill-in intent from WidgetListaFactory.getViewAt completes this
            // template.
            views.setPendingIntentTemplate(R.id.widget_lista, openPi)

            manager.updateAppWidget(id, views)
            // This makes the factory run onDataSetChanged and refetch.
            manager.notifyAppWidgetViewDataChanged(id, R.id.widget_lista)
        }
    }
}
