/*
 * Tests DodajActivity, the add and edit screen, against the test server, with ShadowWidgetow
 * recording list-widget refreshes. ekran builds the screen with an edytuj_id extra and rebinds its
 * content with ActivityDodajBinding. ekranDodawania also waits for the "remind in" tiles, which
 * appear only after the options load. Tests fill fields, click save, wait for the activity to
 * finish, read the id of the event opened in SzczegolyActivity and compare the fields the server
 * stored. The companion list in ShadowWidgetow is static and shared across tests, so d8 clears it
 * before use.
 */
package pl.teldetix.app

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import pl.teldetix.app.databinding.ActivityDodajBinding
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** Zapamiętuje odświeżenia list widżetów (notifyAppWidgetViewDataChanged). */
@Implements(AppWidgetManager::class)
class ShadowWidgetow : ShadowAppWidgetManager() {
    /**
     * Under this shadow the call only records the pair of widget id and view id, instead of
     * running AppWidgetManager's own method.
     */
    @Implementation
    fun notifyAppWidgetViewDataChanged(id: Int, widokId: Int) { odswiezone += id to widokId }
    /**
     * The list lives as long as the JVM and is never emptied here, so a test that reads it must
     * clear it first.
     */
    companion object { val odswiezone = mutableListOf<Pair<Int, Int>>() }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWidgetow::class])
class DodajTest : Srodowisko() {

    /**
     * An id of 0 is the default and is sent as the extra as well; d5 passes a stored event's id so
     * the screen loads that event for editing.
     */
    private fun ekran(edytujId: Int = 0): Pair<DodajActivity, ActivityDodajBinding> {
        val a = Robolectric.buildActivity(DodajActivity::class.java,
            Intent(ctx, DodajActivity::class.java).putExtra("edytuj_id", edytujId)).setup().get()
        // The first child of android.R.id.content is the activity's inflated layout root, so bind
        // gives new typed handles to the same views the activity uses.
        return a to ActivityDodajBinding.bind(a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
    }

    /** Ekran dodawania po wczytaniu opcji (kafelki „Przypomnij za”). */
    private fun ekranDodawania() = ekran().also { (_, b) -> czekaj("opcje") { b.kontenerAlertZa.childCount > 0 } }

    /**
     * check throws IllegalStateException unless the server returns Ok, so a failed setup stops the
     * test right away.
     */
    private fun ustaw(klucz: String, wartosc: String) =
        runBlocking { check(ApiKlient.zapiszUstawienieSerwer(ctx, klucz, wartosc) is Wynik.Ok) }

    /**
     * Asserts that the next started activity is SzczegolyActivity and returns its wydarzenie_id,
     * or 0 if the extra is absent.
     */
    private fun otwartyId(a: Activity): Int = shadowOf(a).nextStartedActivity.let {
        assertEquals(SzczegolyActivity::class.java.name, it.component?.className)
        it.getIntExtra("wydarzenie_id", 0)
    }

    /**
     * Reads one stored field as a string; !! fails when the server has no such event, and a
     * missing key gives null.
     */
    private fun pole(id: Int, k: String) = serwer.wydarzenie(id)!![k]?.jsonPrimitive?.content

    /**
     * The tiles sit one level deep: each child of kontenerAlertZa is a row group, and only the
     * TextViews among that group's children are kept.
     */
    private fun kafelki(b: ActivityDodajBinding) = (0 until b.kontenerAlertZa.childCount)
        .flatMap { (b.kontenerAlertZa.getChildAt(it) as ViewGroup).let { w -> (0 until w.childCount).map(w::getChildAt) } }
        .filterIsInstance<TextView>()

    private fun pozycje(s: android.widget.Spinner) = (0 until s.adapter.count).map { s.adapter.getItem(it).toString() }

    @Test
    fun d1DodanieZTekstuZCyklemIAlertemOtwieraSzczegoly() {
        zaloguj()
        // A single every-2-weeks rule is stored first, so the cyclic option has a rule to use.
        ustaw("reguly_regularnosci", """[{"jednostka":"tydzien","liczba":2}]""")
        val (a, b) = ekranDodawania()
        b.eTekst.setText("Dentysta jutro o 10:30")
        b.switchCykliczne.isChecked = true
        b.switchAlertPrzed.isChecked = true
        b.spinnerInterwaly.setSelection(1)
        b.btnZapisz.performClick()
        czekaj("szczegóły") { a.isFinishing }
        val id = otwartyId(a)
        assertEquals("Dentysta", pole(id, "tytul"))
        assertEquals(dzis(1), pole(id, "data_start"))
        // The server stores times with seconds, so 10:30 comes back as 10:30:00.
        assertEquals("10:30:00", pole(id, "godzina_start"))
        assertEquals("""{"tryb":"regularny","jednostka":"tydzien","liczba":2}""", pole(id, "powtarzalnosc_konfig"))
        // Interval index 1 is 30 min, which produces the "30 min przed" label.
        assertEquals("30 min przed", pole(id, "przypomnienia_aktywne_label"))
        // Podział wiersza w tekście nie psuje JSON-a.
        val r = runBlocking { dodajZTekstu(ctx, "Kupić\nmleko", "prywatne") }
        // The line break in the input becomes a space in the stored title.
        assertEquals("Kupić mleko", pole((r as Wynik.Ok).dane, "tytul"))
    }

    @Test
    fun d2PrzypomnijZaKwadransDodajeBezTerminuZAlarmem() {
        zaloguj()
        val (a, b) = ekranDodawania()
        b.eTekst.setText("Wyłącz piekarnik")
        val f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
        // The expected label is computed before and after the click, and either value is accepted,
        // so the minute rolling over in between does not fail the test.
        val przed = LocalDateTime.now().plusMinutes(15).format(f)
        kafelki(b).first { it.text == "15 min" }.performClick()
        czekaj("szczegóły") { a.isFinishing }
        val id = otwartyId(a)
        assertEquals("Dodano przypomnienie", ShadowToast.getTextOfLatestToast())
        assertEquals("1", pole(id, "bez_terminu"))
        assertTrue(pole(id, "przypomnienia_aktywne_label") in setOf(przed, LocalDateTime.now().plusMinutes(15).format(f)))
    }

    @Test
    fun d3WidocznoscTylkoZRelacjaIZapamietanaDlaNastepnegoDodania() {
        zaloguj()
        val bez = ekranDodawania().second
        // Without a relation between users the visibility switch stays hidden.
        assertEquals(View.GONE, bez.layoutWidocznosc.visibility)

        serwer.dodajRelacje("jan", "ola")
        val b = ekranDodawania().second
        czekaj("przełącznik") { b.layoutWidocznosc.visibility == View.VISIBLE }
        b.btnWspolneWidocznosc.performClick()
        // Choosing shared visibility saves the nowe_widocznosc setting on the server, and the next
        // add screen reads it as its default.
        czekaj("ustawienie na serwerze") { serwer.ustawienia("jan")["nowe_widocznosc"] == "wspolne" }

        val (a2, b2) = ekranDodawania()
        czekaj("przełącznik") { b2.layoutWidocznosc.visibility == View.VISIBLE }
        b2.eTekst.setText("Narada")
        b2.btnZapisz.performClick()
        czekaj("zapis") { a2.isFinishing }
        assertEquals("wspolne", pole(otwartyId(a2), "widocznosc"))
    }

    @Test
    fun d4RegulyIInterwalyZUstawienAlboDomyslne() {
        zaloguj()
        val b = ekranDodawania().second
        assertEquals(listOf("(brak reguł — dodaj w ustawieniach na app.example)"), pozycje(b.spinnerReguly))
        // Without stored intervals, eight default tiles appear, from 15 min up to 1 dni.
        assertEquals(listOf("15 min", "30 min", "45 min", "1 godz.", "2 godz.", "6 godz.", "12 godz.", "1 dni"),
            kafelki(b).map { it.text.toString() })

        ustaw("reguly_regularnosci", """[{"jednostka":"dzien","liczba":1},{"jednostka":"tydzien","liczba":2}]""")
        // Intervals are shown in ascending order: 90 and 5 minutes come out as 5 min first, then
        // the 90-minute entry.
        ustaw("interwaly_czasowe", """[{"minuty":90},{"minuty":5}]""")
        val b2 = ekranDodawania().second
        assertEquals(listOf("co dzień", "co 2 tygodnie"), pozycje(b2.spinnerReguly))
        assertEquals(listOf("5 min", "1 godz."), pozycje(b2.spinnerInterwaly))
        assertEquals(listOf("5 min", "1 godz."), kafelki(b2).map { it.text.toString() })
    }

    @Test
    fun d5EdycjaZmieniaTytulTerminICoXDni() {
        zaloguj()
        val id = serwer.dodajWydarzenie("jan", "Stary tytuł", dataStart = dzis(), godzinaStart = "08:00")
        val (a, b) = ekran(id)
        czekaj("wczytane wydarzenie") { b.eTekst.text.toString() == "Stary tytuł" }
        assertEquals("08:00", b.eGodzina.text.toString())
        b.eTekst.setText("Podlać kwiaty"); b.eData.setText(dzis(2)); b.eGodzina.setText("18:15")
        // Spinner position 3 is stored as typ_powtarzalnosci_id 3, with the every-10-days count
        // saved as co_dni in the config.
        b.spinnerCykl.setSelection(3); b.eCoXDni.setText("10")
        b.btnZapisz.performClick()
        czekaj("zapis") { a.isFinishing }
        // Editing returns RESULT_OK instead of opening the details screen.
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(listOf("Podlać kwiaty", dzis(2), "18:15:00", "3", """{"co_dni":10}"""),
            listOf("tytul", "data_start", "godzina_start", "typ_powtarzalnosci_id", "powtarzalnosc_konfig").map { pole(id, it) })
    }

    @Test
    fun d6PodpowiedzTrybuOffline() {
        val cm = ctx.getSystemService(ConnectivityManager::class.java)
        // siec replaces the active network's capabilities with exactly the given ones; with no
        // arguments the network has none.
        fun siec(vararg cechy: Int) = shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { n -> cechy.forEach { shadowOf(n).addCapability(it) } })
        siec(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val c = Robolectric.buildActivity(DodajActivity::class.java).setup()
        val b = ActivityDodajBinding.bind(c.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        // Internet without validation and no session shows the logged-out hint.
        assertEquals(View.VISIBLE, b.infoTrybOffline.visibility)
        assertTrue(b.infoTrybOffline.text.startsWith("Jesteś wylogowany."))

        siec(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Pausing and resuming makes the screen check the network again.
        c.pause().resume()
        assertEquals(View.GONE, b.infoTrybOffline.visibility)

        zaloguj()
        siec()
        c.pause().resume()
        // With a session and no network capabilities, the hint offers adding offline.
        assertTrue(b.infoTrybOffline.text.startsWith("Możesz dodać przypomnienie także offline."))
    }

    @Test
    fun d7AnulujIPrzejdzDoAplikacji() {
        val (a, b) = ekran()
        b.btnAnuluj.performClick()
        assertTrue(a.isFinishing)
        // Cancel finishes the screen without starting anything.
        assertNull(shadowOf(a).nextStartedActivity)

        val (a2, b2) = ekran()
        b2.btnPrzejdzDoAplikacji.performClick()
        val i = shadowOf(a2).nextStartedActivity
        assertEquals(MainActivity::class.java.name, i.component?.className)
        // The main screen is opened with FLAG_ACTIVITY_CLEAR_TOP, so activities above it in the
        // task are cleared.
        assertTrue(i.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(a2.isFinishing)
    }

    @Test
    fun d8ZapisOdswiezaWidzety() {
        zaloguj()
        val awm = shadowOf(AppWidgetManager.getInstance(ctx))
        // Widget 7 is a WidgetDzis and widget 8 a WidgetLista. Saving must send an
        // APPWIDGET_UPDATE broadcast for the first and a data-changed notification for the list
        // view of the second.
        awm.bindAppWidgetId(7, ComponentName(ctx, WidgetDzis::class.java))
        awm.bindAppWidgetId(8, ComponentName(ctx, WidgetLista::class.java))
        ShadowWidgetow.odswiezone.clear()
        val (a, b) = ekranDodawania()
        b.eTekst.setText("Widżet")
        b.btnZapisz.performClick()
        czekaj("zapis") { a.isFinishing }
        val wDzis = shadowOf(ctx as android.app.Application).broadcastIntents
            .single { it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE }
        assertEquals(WidgetDzis::class.java.name, wDzis.component?.className)
        assertEquals(listOf(7), wDzis.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)!!.toList())
        assertTrue((8 to R.id.widget_lista) in ShadowWidgetow.odswiezone)
    }

    @Test
    fun dodanieBezSesjiAlboBezSerweraIdzieDoKolejkiOffline() {
        // The first save happens with no session at all.
        val (a, b) = ekran()
        b.eTekst.setText("Kupić mleko")
        b.btnZapisz.performClick()
        czekaj("kolejka") { a.isFinishing }

        zaloguj()
        // The second save has a session, but the server is stopped.
        serwer.stop()
        val (a2, b2) = ekranDodawania()
        b2.eTekst.setText("Oddać książkę jutro")
        b2.btnZapisz.performClick()
        czekaj("kolejka") { a2.isFinishing }
        assertEquals("Zapisano lokalnie. Wyśle się po zalogowaniu i odzyskaniu internetu.", ShadowToast.getTextOfLatestToast())
        // Both saves land in KolejkaOffline as dodaj entries, in the order they were saved, each
        // carrying its text and private visibility.
        assertEquals(listOf("dodaj" to """{"tekst":"Kupić mleko","widocznosc":"prywatne"}""",
            "dodaj" to """{"tekst":"Oddać książkę jutro","widocznosc":"prywatne"}"""),
            KolejkaOffline.pobierz(ctx).map { it.typ to it.parametry })
    }
}
