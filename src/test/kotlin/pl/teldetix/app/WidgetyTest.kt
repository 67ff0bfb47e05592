/*
 * Checks the home-screen widgets against events seeded on the test server. Each test places a
 * widget through the shadow AppWidgetManager and then drives whatever fills it: the list service's
 * view factory, a WidgetDzisRefreshWorker run directly, or the provider's own update. The result
 * is read through getViewFor or by applying the RemoteViews. Events and WidgetPrefs values are set
 * before the widget is created, so the first fill already sees them.
 */
package pl.teldetix.app

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetyTest : Srodowisko() {

    /**
     * A getter rather than a stored value, so every access looks the manager up again for ctx.
     */
    private val mgr get() = AppWidgetManager.getInstance(ctx)

    private fun tekst(v: android.view.View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun w1WidgetListaPokazujeIleWydarzenWidoku() {
        serwer.dodajWydarzenie("jan", "Pierwsze", dataStart = dzis(), godzinaStart = "08:30")
        serwer.dodajWydarzenie("jan", "Drugie", dataStart = dzis(1))
        serwer.dodajWydarzenie("jan", "Trzecie")
        zaloguj()
        // There are three events but the saved limit is 2, so the factory must report two rows;
        // the 08:30 event for today is expected first.
        WidgetPrefs.zapiszIle(ctx, 2)
        val id = shadowOf(mgr).createWidget(WidgetLista::class.java, R.layout.widget_lista)
        val intent = Intent(ctx, WidgetListaService::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        // The service is created by Robolectric and asked for its factory directly, with the same
        // widget id extra that a host would pass.
        val fabryka = Robolectric.buildService(WidgetListaService::class.java, intent).create().get().onGetViewFactory(intent)
        // The count is read right after this call, so the data must be loaded synchronously here.
        fabryka.onDataSetChanged()
        assertEquals(2, fabryka.count)
        val wiersz = fabryka.getViewAt(0).apply(ctx, FrameLayout(ctx))
        assertEquals("🔒 Pierwsze", tekst(wiersz, R.id.widget_item_tytul))
        // The time line joins today's date and the start hour with " o ".
        assertEquals("${dzis()} o 08:30", tekst(wiersz, R.id.widget_item_kiedy))
    }

    @Test
    fun w2WidgetDzisWypelniaWierszePrzezWorkera() {
        serwer.dodajWydarzenie("jan", "Dziś rano", dataStart = dzis(), godzinaStart = "07:15")
        serwer.dodajWydarzenie("jan", "Bez daty")
        zaloguj()
        WidgetPrefs.zapiszWidok(ctx, "dzis")
        val id = shadowOf(mgr).createWidget(WidgetDzis::class.java, R.layout.widget_dzis)
        // Creating the widget makes the provider enqueue work tagged with the worker's class name.
        // The test then runs the worker itself instead of waiting for WorkManager to run it.
        val zlecone = WorkManager.getInstance(ctx).getWorkInfosByTag(WidgetDzisRefreshWorker::class.java.name).get()
        assertTrue("provider zleca odświeżenie", zlecone.isNotEmpty())
        runBlocking { TestListenableWorkerBuilder<WidgetDzisRefreshWorker>(ctx).build().doWork() }
        val v = shadowOf(mgr).getViewFor(id)
        // removePrefix accepts the title with or without the 🔒 prefix.
        assertEquals("Dziś rano", tekst(v, R.id.widget_dzis_tytul1).removePrefix("🔒 "))
        // The undated event does not fill a second row, which stays GONE.
        assertEquals(android.view.View.GONE, v.findViewById<android.view.View>(R.id.widget_dzis_row2).visibility)
    }

    @Test
    fun w2StylWidzetuDzisWybieraUklad() {
        zaloguj()
        val id = shadowOf(mgr).createWidget(WidgetDzis::class.java, R.layout.widget_dzis)
        // Rozmiar tytułu w sp po odświeżeniu przez workera, dla stylu wybranego jak w ustawieniach.
        fun tytulSp(styl: String?): Float {
            styl?.let { WidgetPrefs.zapiszStyl(ctx, it) }
            runBlocking { TestListenableWorkerBuilder<WidgetDzisRefreshWorker>(ctx).build().doWork() }
            // textSize is in pixels, so dividing by scaledDensity converts it to sp.
            return shadowOf(mgr).getViewFor(id).findViewById<TextView>(R.id.widget_dzis_tytul1).textSize / ctx.resources.displayMetrics.scaledDensity
        }
        // null leaves the style unset and gives 14 sp, the same as "standardowy"; "duzy" gives 16
        // and "kompaktowy" 12. The null case runs first, before any style has been written.
        assertEquals(listOf(14f, 16f, 12f, 14f), listOf(null, "duzy", "kompaktowy", "standardowy").map { tytulSp(it) })
    }

    @Test
    fun w3WidgetPojedynczePokazujePierwszeWydarzenie() {
        serwer.dodajWydarzenie("jan", "Jedyne", dataStart = dzis(), godzinaStart = "10:00")
        zaloguj()
        val id = shadowOf(mgr).createWidget(WidgetPojedyncze::class.java, R.layout.widget_pojedyncze)
        // WidgetPojedyncze fills itself asynchronously after creation, so the test polls the
        // rendered view.
        czekaj("widżet z wydarzeniem") { tekst(shadowOf(mgr).getViewFor(id), R.id.widget_pojedyncze_tytul) == "Jedyne" }
        assertEquals("${dzis()} 10:00", tekst(shadowOf(mgr).getViewFor(id), R.id.widget_pojedyncze_kiedy))
    }

    @Test
    fun w4UsuniecieWSzczegolachOdswiezaWidgety() {
        val wid = serwer.dodajWydarzenie("jan", "Do usunięcia")
        zaloguj()
        val idPoj = shadowOf(mgr).createWidget(WidgetPojedyncze::class.java, R.layout.widget_pojedyncze)
        val s = Robolectric.buildActivity(SzczegolyActivity::class.java,
            Intent(ctx, SzczegolyActivity::class.java).putExtra("wydarzenie_id", wid)).setup().get()
        // Runs the activity's suspend deletion routine to completion on the test thread.
        runBlocking { s.potwierdzUsunZapis() }
        val odswiez = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
            .single { it.component?.className == WidgetPojedyncze::class.java.name }
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, odswiez.action)
        assertEquals(listOf(idPoj), odswiez.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)!!.toList())
        // The event is also gone from the server, not only from the widgets.
        assertTrue(serwer.wydarzenia("jan").isEmpty())
    }
}
