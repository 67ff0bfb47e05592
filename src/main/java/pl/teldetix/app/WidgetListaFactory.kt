/*
 * Supplies the list widget's rows. onDataSetChanged loads a snapshot into dane, and getCount,
 * getViewAt and getItemId all read that snapshot.
 */
package pl.teldetix.app

import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import kotlinx.coroutines.runBlocking

class WidgetListaFactory(private val c: Context) : RemoteViewsService.RemoteViewsFactory {
    private var dane: List<Wydarzenie> = emptyList()

    override fun onCreate() {}

    override fun onDataSetChanged() {
        // runBlocking waits for the fetch inside this synchronous callback. A non-Ok result or any
        // exception leaves an empty list, which makes the host show the empty view, and only the
        // first WidgetPrefs.ile events are kept.
        dane = try {
            runBlocking {
                val r = pobierzWydarzenia(c, WidgetPrefs.widok(c), null, null, null, null, 0, null)
                when (r) {
                    is Wynik.Ok -> r.dane.lista.take(WidgetPrefs.ile(c))
                    else -> emptyList()
                }
            }
        } catch (_: Exception) { emptyList() }
    }

    override fun onDestroy() {}

    override fun getCount(): Int = dane.size

    override fun getViewAt(position: Int): RemoteViews {
        val w = dane[position]
        val views = RemoteViews(c.packageName, R.layout.widget_lista_item)
        views.setTextViewText(R.id.widget_item_tytul, "${IkonyWidocznosci.dlaWidocznosci(c, w.widocznosc)} ${w.tytul}")
        // Data (z godzina, jesli jest) albo sama godzina, zaleznie od ustawien widgetu.
        val sub = when {
            // With the date option, an undated event reads bez terminu; otherwise the raw date
            // string is shown, followed by the first five characters of the time when one exists.
            WidgetPrefs.pokazujDate(c) -> when {
                w.bezTerminu -> "bez terminu"
                w.dataStart != null && w.godzinaStart != null -> "${w.dataStart} o ${w.godzinaStart.take(5)}"
                w.dataStart != null -> w.dataStart
                else -> ""
            }
            else -> w.godzinaStart?.take(5) ?: ""
        }
        views.setTextViewText(R.id.widget_item_kiedy, sub)

        // Pusty fill-in intent: klikniecie wiersza uruchamia szablon otwierajacy MainActivity
        val fillIn = Intent()
        views.setOnClickFillInIntent(android.R.id.background, fillIn)
        return views
    }

    override fun getLoadingView(): RemoteViews? = null
    override fun getViewTypeCount(): Int = 1
    /**
     * Event ids serve as the stable item ids that hasStableIds promises.
     */
    override fun getItemId(position: Int): Long = dane[position].id.toLong()
    override fun hasStableIds(): Boolean = true
}
