/*
 * Drives the start screen and the statistics screen through Robolectric against the test server
 * held by the base class, with one test per behaviour. Each test seeds events, relations or
 * settings on the server, logs in, builds MainActivity, then clicks bound views and polls with
 * czekaj until the list, calendar or dialog reaches the expected state, afterwards checking what
 * the server, the offline queue or WorkManager recorded. The helpers depend on a fixed order: the
 * calendar tab must be opened and the grid laid out before day cells exist, and today's dot must
 * be visible before the day list can be opened. The quick-actions helper then clicks that list's
 * first row and picks the dialog it opens.
 */
package pl.teldetix.app

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.WorkInfo
import androidx.work.WorkManager
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.LocalDate
import pl.teldetix.app.databinding.ActivityStatystykiBinding

/** Zadania ekranu startowego M2–M25 i ekranu statystyk T1, od ich początku, przeciw serwerowi zastępczemu. */
@RunWith(RobolectricTestRunner::class)
class EkranStartu2Test : Srodowisko() {

    private fun start() = ekranStartu()

    /**
     * Seeds one event per title for the logged-in test user, all starting on dataStart (by default
     * whatever dzis() returns). It only then logs in and builds the screen, so the first load
     * already sees them. Passing no titles gives a logged-in start screen with no seeded events.
     */
    private fun zalogowanyStart(vararg tytuly: String, dataStart: String? = dzis()): MainActivity {
        tytuly.forEach { serwer.dodajWydarzenie("jan", it, dataStart = dataStart) }
        zaloguj()
        return start()
    }

    /**
     * Polls until the main list's rendered titles equal the expected list exactly, order included,
     * so an extra or reordered row keeps it waiting.
     */
    private fun czekajNaListe(a: MainActivity, oczekiwane: List<String>) =
        czekaj("lista $oczekiwane") { tytuly(a.binding.lista) == oczekiwane }

    /**
     * Reads field k of the first event the server holds for the logged-in test user, as plain
     * text; gives null when the field is missing or is a JSON null.
     */
    private fun pole(k: String) = serwer.wydarzenia("jan")[0][k]?.jsonPrimitive?.contentOrNull

    /**
     * Takes the next intent the activity started, which removes it from the shadow's queue, and
     * asserts its target class. It returns the intent so callers can read extras; a second call
     * sees the following start, not the same one.
     */
    private fun otwarto(a: MainActivity, klasa: Class<*>) =
        shadowOf(a).nextStartedActivity.also { assertEquals(klasa.name, it.component?.className) }

    /**
     * A list without an adapter counts as zero rows.
     */
    private fun liczba(rv: RecyclerView) = rv.adapter?.itemCount ?: 0

    /** Komórki siatki kalendarza po rozłożeniu: numer dnia → widok. */
    private fun komorki(a: MainActivity): Map<String, View> {
        val rv = a.binding.kalendarzGrid
        // RecyclerView creates child views only after measure and layout, so the grid is forced
        // into a large fixed box before its children are read. Cells are then keyed by their
        // day-number text; if two cells show the same text, the later one wins.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.numer_dnia).text.toString() }
    }

    /** Okno szybkich akcji dla wydarzenia dnia dzisiejszego w kalendarzu (pokazAkcje). */
    private fun szybkieAkcje(a: MainActivity): AlertDialog {
        a.binding.tabKalendarz.performClick()
        // Waiting for today's dot ensures the month's events are loaded before the cell is
        // clicked; clicking earlier could open an empty day list.
        czekaj("kropka dzisiejszego dnia") { kropkaDzis(a) }
        komorki(a).getValue(LocalDate.now().dayOfMonth.toString()).performClick()
        // Drains posted main-looper work so the day list is filled before its first row is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle()
        tytuly(a.binding.kalendarzListaDnia)
        // The first row of today's list opens the quick-actions dialog, which is then taken as the
        // latest dialog shown.
        a.binding.kalendarzListaDnia.getChildAt(0).performClick()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun kropkaDzis(a: MainActivity) =
        komorki(a)[LocalDate.now().dayOfMonth.toString()]?.findViewById<View>(R.id.dot1)?.visibility == View.VISIBLE

    /**
     * Clicks row i of the dialog's list, then drains the main looper so the click handler's work
     * runs before the caller checks anything.
     */
    private fun AlertDialog.wybierz(i: Int) { listView.performItemClick(null, i, i.toLong()); shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Collects the text of every TextView under v, depth-first in child order; TextView subclasses
     * such as buttons count, other leaf views contribute nothing.
     */
    private fun teksty(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { teksty(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun m2PowitanieOdswiezaImieIIdZProfilu() {
        zaloguj()
        val cookie = Sesja.cookie(ctx)!!
        // Re-saves the session with only the cookie and login, dropping the stored name and id.
        // The greeting and userId must therefore come from the profile fetched at start.
        Sesja.wyczysc(ctx); Sesja.zapisz(ctx, cookie, "jan")
        val a = start()
        czekaj("imię z profilu") { a.binding.tytulUsera.text == "Witaj, Jan" }
        assertEquals(1, Sesja.userId(ctx))
    }

    @Test
    fun m4PociagniecieOdswiezaListe() {
        val a = zalogowanyStart("Pierwsze")
        czekajNaListe(a, listOf("🔒 Pierwsze"))
        serwer.dodajWydarzenie("jan", "Nowe", dataStart = dzis(1))
        // The refresh listener is read from SwipeRefreshLayout's private mListener field by
        // reflection and invoked directly, standing in for the pull gesture.
        val sluchacz = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (sluchacz.get(a.binding.swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        czekajNaListe(a, listOf("🔒 Pierwsze", "🔒 Nowe"))
    }

    @Test
    fun m5ArchiwumDociagaKolejneStronyWedlugHasMore() {
        zaloguj()
        // 21 private events on past days plus one shared event. With the private filter on, the
        // first archive page shows 20 rows and keeps the more button visible; the second page adds
        // the 21st and hides the button. The shared event must never appear, so the total stays
        // 21.
        val ids = (1..21).map { serwer.dodajWydarzenie("jan", "Stare $it", dataStart = dzis(-it.toLong())) } +
            serwer.dodajWydarzenie("jan", "Stare wspólne", dataStart = dzis(-30), widocznosc = "wspolne")
        // Marking every event done is what moves them into the archive view.
        runBlocking { ids.forEach { oznaczZrobione(ctx, it) } }
        val a = start()
        // Before the archive tab is chosen, the more button stays hidden.
        assertEquals(View.GONE, a.binding.btnPokazWiecej.visibility)
        // Filtr prywatnych obowiązuje także na kolejnych stronach.
        a.binding.btnFiltrPrywatne.performClick()
        a.binding.tabArchiwum.performClick()
        czekaj("pierwsza strona") { liczba(a.binding.lista) == 20 && a.binding.btnPokazWiecej.visibility == View.VISIBLE }
        a.binding.btnPokazWiecej.performClick()
        czekaj("druga strona") { a.binding.btnPokazWiecej.visibility == View.GONE }
        assertEquals(21, liczba(a.binding.lista))
    }

    @Test
    fun m6SzukaniePoPrzerwieNaPisanie() {
        serwer.dodajWydarzenie("jan", "Kupić mleko")
        val a = zalogowanyStart("Dentysta")
        a.binding.szukajInput.setText("mle")
        // Advances the main looper's clock by 400 ms so the delayed search posted by the text
        // change runs; without it the list would not change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        czekajNaListe(a, listOf("🔒 Kupić mleko"))
        a.binding.szukajInput.setText("xyz")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        czekaj("brak wyników") { a.binding.pusto.visibility == View.VISIBLE }
        assertEquals("Brak wyników dla: xyz", a.binding.pusto.text.toString())
    }

    @Test
    fun m7CzyszczenieSzukaniaWracaDoListy() {
        val a = zalogowanyStart("Dentysta", "Mleko")
        a.binding.szukajInput.setText("mle")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        czekajNaListe(a, listOf("🔒 Mleko"))
        val imm = ctx.getSystemService(android.view.inputmethod.InputMethodManager::class.java)
        imm.showSoftInput(a.binding.szukajInput, 0)
        a.binding.szukajInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The search action must hide the soft keyboard, which was shown explicitly just before so
        // the hiding is observable on the shadow InputMethodManager.
        assertTrue(!shadowOf(imm).isSoftInputVisible)
        a.binding.szukajClear.performClick()
        czekajNaListe(a, listOf("🔒 Dentysta", "🔒 Mleko"))
        assertEquals("", a.binding.szukajInput.text.toString())
        // Clearing also hides the clear button itself.
        assertEquals(View.GONE, a.binding.szukajClear.visibility)
    }

    @Test
    fun m8FiltrZakresuDat() {
        serwer.dodajWydarzenie("jan", "Za tydzień", dataStart = dzis(7))
        val a = zalogowanyStart("Dziś")
        a.binding.btnFiltry.performClick()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        val pola = mutableListOf<EditText>()
        // Walks the dialog's views depth-first and collects the EditTexts in order. The first one
        // acts as the lower date bound: setting it to dzis(5) leaves only the event dated dzis(7).
        fun zbierz(v: View) { if (v is EditText) pola += v else if (v is ViewGroup) (0 until v.childCount).forEach { zbierz(v.getChildAt(it)) } }
        zbierz(d.window!!.decorView)
        pola[0].setText(dzis(5))
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        czekajNaListe(a, listOf("🔒 Za tydzień"))
        // The filter button's label gains a marker while a date filter is active and loses it once
        // the neutral button clears the filter.
        assertEquals("⚙●", a.binding.btnFiltry.text.toString())
        a.binding.btnFiltry.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        czekajNaListe(a, listOf("🔒 Dziś", "🔒 Za tydzień"))
        assertEquals("⚙", a.binding.btnFiltry.text.toString())
    }

    @Test
    fun m9FiltrWidocznosciZapisanyNaSerwerze() {
        // An active relation with another user is what makes the visibility filter bar appear.
        serwer.dodajRelacje("jan", "ola")
        serwer.dodajWydarzenie("jan", "Wspólne", dataStart = dzis(), widocznosc = "wspolne")
        val a = zalogowanyStart("Prywatne")
        czekaj("pasek filtru") { a.binding.kontenerFiltrWidocznosc.visibility == View.VISIBLE }
        a.binding.btnFiltrWspolne.performClick()
        czekajNaListe(a, listOf("🤝 Wspólne"))
        // Choosing shared must also store filtr_widocznosc on the server, polled until the value
        // arrives.
        czekaj("ustawienie na serwerze") { serwer.ustawienia("jan")["filtr_widocznosc"] == "wspolne" }
        a.binding.btnFiltrPrywatne.performClick()
        czekajNaListe(a, listOf("🔒 Prywatne"))
    }

    @Test
    fun m10KalendarzMiesiacaIPrzewijanie() {
        // The first day of next month always lies in the month after the current one, whatever
        // today is.
        val nastepny = LocalDate.now().plusMonths(1).withDayOfMonth(1)
        serwer.dodajWydarzenie("jan", "W przyszłym miesiącu", dataStart = nastepny.toString())
        val a = zalogowanyStart("Dziś")
        a.binding.tabKalendarz.performClick()
        val dzien = LocalDate.now().dayOfMonth.toString()
        czekaj("kropka dziś") { kropkaDzis(a) }
        assertEquals(View.VISIBLE, a.binding.kontenerKalendarza.visibility)
        a.binding.btnNextMiesiac.performClick()
        val nazwy = listOf("Styczeń","Luty","Marzec","Kwiecień","Maj","Czerwiec","Lipiec","Sierpień","Wrzesień","Październik","Listopad","Grudzień")
        // The month title is the Polish month name, looked up by monthValue - 1 (March gives index
        // 2), followed by the year.
        assertEquals("${nazwy[nastepny.monthValue - 1]} ${nastepny.year}", a.binding.tytulMiesiaca.text.toString())
        assertEquals(View.VISIBLE, komorki(a).getValue("1").findViewById<View>(R.id.dot1).visibility)
        a.binding.btnPrevMiesiac.performClick()
        // Going back must restore the current month's grid, with today's dot still shown.
        assertEquals(View.VISIBLE, komorki(a).getValue(dzien).findViewById<View>(R.id.dot1).visibility)
    }

    @Test
    fun m11WydarzeniaJednegoDnia() {
        val a = zalogowanyStart("Dziś A", "Dziś B")
        a.binding.tabKalendarz.performClick()
        val dzien = LocalDate.now().dayOfMonth.toString()
        // Two events on one day show a second dot, so waiting for dot2 confirms both are loaded.
        czekaj("kropka dziś") { komorki(a)[dzien]?.findViewById<View>(R.id.dot2)?.visibility == View.VISIBLE }
        komorki(a).getValue(dzien).performClick()
        assertEquals(dzis(), a.binding.kalendarzTytulDnia.text.toString())
        assertEquals(listOf("🔒 Dziś A", "🔒 Dziś B"), tytuly(a.binding.kalendarzListaDnia))
        // Picks another day of this month: day 1, or day 2 when today is the 1st. That day holds
        // no events, so the empty label shows and the list hides.
        val inny = if (dzien == "1") "2" else "1"
        komorki(a).getValue(inny).performClick()
        assertEquals(View.VISIBLE, a.binding.kalendarzPusto.visibility)
        assertEquals(View.GONE, a.binding.kalendarzListaDnia.visibility)
    }

    @Test
    fun m12DotkniecieOtwieraSzczegoly() {
        val a = zalogowanyStart("Dentysta")
        czekajNaListe(a, listOf("🔒 Dentysta"))
        a.binding.lista.getChildAt(0).performClick()
        // The intent's wydarzenie_id int is compared as text with the server's id field.
        assertEquals(pole("id"), otwarto(a, SzczegolyActivity::class.java).getIntExtra("wydarzenie_id", 0).toString())
    }

    @Test
    fun m13OznaczZrobioneZSzybkichAkcji() {
        val a = zalogowanyStart("Dentysta")
        val d = szybkieAkcje(a)
        d.wybierz(0)
        czekaj("zrobione na serwerze") { pole("status") == "archiwum" }
        // A done event drops out of the calendar, so today's dot disappears.
        czekaj("kalendarz bez zrobionego") { !kropkaDzis(a) }
    }

    @Test
    fun m14OdlozenieGotowymPresetem() {
        val a = zalogowanyStart("Dentysta")
        val d = szybkieAkcje(a)
        // Row 4 is the tomorrow-at-09:00 preset. Its label is checked before clicking, so a
        // reordered menu fails here instead of postponing the event to a wrong time.
        assertEquals("💤 Jutro o 09:00", d.listView.adapter.getItem(4).toString())
        d.wybierz(4)
        czekaj("odłożone na jutro 9:00") {
            pole("data_start") == dzis(1) && pole("godzina_start") == "09:00:00"
        }
    }

    @Test
    fun m15EdycjaZSzybkichAkcji() {
        val a = zalogowanyStart("Dentysta")
        szybkieAkcje(a).wybierz(6)
        assertEquals(pole("id"), otwarto(a, DodajActivity::class.java).getIntExtra("edytuj_id", 0).toString())
    }

    @Test
    fun m16UsuniecieZSzybkichAkcjiBezPotwierdzenia() {
        val a = zalogowanyStart("Dentysta")
        // Row 7 deletes at once; no confirmation dialog stands between the click and the server
        // call.
        szybkieAkcje(a).wybierz(7)
        czekaj("usunięte na serwerze") { serwer.wydarzenia("jan").isEmpty() }
        czekaj("kalendarz bez usuniętego") { !kropkaDzis(a) }
    }

    @Test
    fun m13M14M16BezSieciIdaDoKolejkiOffline() {
        val a = zalogowanyStart("Dentysta")
        val d = szybkieAkcje(a)
        // The dialog is opened while the server is up; stopping the server afterwards makes the
        // actions below fail to reach it.
        serwer.stop()
        // Rows 0, 1 and 7 are done, snooze and delete. The first round reuses the open dialog and
        // later rounds open a fresh one. After each, the queue must hold n + 1 operations and
        // exactly one hmm_sync work must be enqueued, whose id is kept.
        val sync = listOf(0, 1, 7).mapIndexed { n, i ->
            (if (n == 0) d else szybkieAkcje(a)).wybierz(i)
            czekaj("kolejka: ${n + 1}") { KolejkaOffline.ileOczekuje(ctx) == n + 1 }
            WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("hmm_sync").get().single { it.state == WorkInfo.State.ENQUEUED }.id
        }
        // Three distinct work ids show that every queued operation scheduled its own sync, rather
        // than all sharing one.
        assertEquals("każda operacja planuje synchronizację", 3, sync.toSet().size)
        val ops = KolejkaOffline.pobierz(ctx)
        assertEquals(listOf("oznaczZrobione", "snooze", "usun"), ops.map { it.typ })
        // Every queued operation carries a positive event id in its JSON parameters.
        assertTrue(ops.all { JSONObject(it.parametry).getInt("id") > 0 })
        assertEquals(a.MSG_OFFLINE, org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun m17PrzyciskDodajOtwieraDodawanie() {
        val a = zalogowanyStart()
        a.binding.btnDodaj.performClick()
        otwarto(a, DodajActivity::class.java)
    }

    @Test
    fun m18ZakladkaStatystykOtwieraEkranStatystyk() {
        val a = zalogowanyStart()
        a.binding.tabStatystyki.performClick()
        otwarto(a, StatystykiActivity::class.java)
    }

    @Test
    fun t1StatystykiLiczoneZWydarzenUzytkownika() {
        // Bez sesji ekran statystyk odsyła do logowania.
        val bezSesji = Robolectric.buildActivity(StatystykiActivity::class.java).setup().get()
        czekaj("logowanie") { bezSesji.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(bezSesji).nextStartedActivity.component?.className)
        zaloguj()
        val zrobione = serwer.dodajWydarzenie("jan", "Zrobione", dataStart = dzis())
        runBlocking { oznaczZrobione(ctx, zrobione) }
        serwer.dodajWydarzenie("jan", "Zaległe", dataStart = dzis(-2), kategoriaNazwa = "Dom", kategoriaKolor = "#22c55e")
        serwer.dodajWydarzenie("jan", "Aktywne", dataStart = dzis(2), kategoriaNazwa = "Dom", kategoriaKolor = "#22c55e")
        // Another user's overdue event must not count.
        serwer.dodajWydarzenie("ola", "Cudze", dataStart = dzis(-2))
        val a = Robolectric.buildActivity(StatystykiActivity::class.java).setup().get()
        // The binding is rebuilt from the first child of the content view to reach the statistics
        // screen's views.
        val b = ActivityStatystykiBinding.bind(a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        czekaj("statystyki") { b.scrollTresc.visibility == View.VISIBLE }
        // The one event done today also counts for the week and the month. Aktywne counts the
        // overdue and the future event, which gives 2, and Zaległe counts only the overdue one.
        assertEquals(listOf("🔥 1", "Zrobione dziś: 1", "Zrobione w tym tygodniu: 1", "Zrobione w tym miesiącu: 1", "Aktywne: 2", "Zaległe: 1"),
            listOf(b.txtStreakLiczba, b.txtDzis, b.txtTydzien, b.txtMiesiac, b.txtAktywne, b.txtZalegle).map { it.text.toString() })
        // The category section shows its heading, then the category name and its count, 2, because
        // both undone events share that category.
        assertEquals(listOf("Kategorie", "Dom", "2"), teksty(b.kontenerKategorie))
        b.btnPowrot.performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun m19UstawieniaIProfil() {
        val a = zalogowanyStart()
        a.binding.btnUstawienia.performClick()
        otwarto(a, UstawieniaActivity::class.java)
        a.binding.btnProfil.performClick()
        otwarto(a, ProfilActivity::class.java)
    }

    @Test
    fun m20BanerOczekujacegoZaproszenia() {
        // An inactive relation from another user to the test user is a pending invitation.
        serwer.dodajRelacje("ola", "jan", aktywna = false)
        val a = zalogowanyStart()
        czekaj("baner") { a.binding.bannerZaproszenie.visibility == View.VISIBLE }
        assertEquals("📬 Masz zaproszenie do współpracy", a.binding.bannerTekst.text.toString())
        // With no active relation, the visibility filter bar stays hidden even while the banner
        // shows.
        assertEquals(View.GONE, a.binding.kontenerFiltrWidocznosc.visibility)
        a.binding.bannerBtn.performClick()
        otwarto(a, UstawieniaActivity::class.java)
    }

    @Test
    fun m21UstawieniaUzytkownikaZSerwera() {
        serwer.dodajWydarzenie("jan", "Dziś", dataStart = dzis())
        serwer.dodajWydarzenie("jan", "Jutro", dataStart = dzis(1))
        serwer.dodajWydarzenie("jan", "Wspólne dziś", dataStart = dzis(), widocznosc = "wspolne")
        zaloguj()
        // Settings are stored on the server before the screen starts, so it must read them at load
        // rather than rely on local defaults.
        runBlocking {
            mapOf("domyslny_widok" to "dzis", "filtr_widocznosc" to "prywatne", "ikona_prywatnosci" to "🙈")
                .forEach { (k, v) -> ApiKlient.zapiszUstawienieSerwer(ctx, k, v) }
        }
        val a = start()
        czekajNaListe(a, listOf("🙈 Dziś"))
        // Full alpha on the today tab marks it as the selected default view.
        assertEquals(1f, a.binding.tabDzis.alpha)
        assertEquals("🙈", a.binding.btnFiltrPrywatne.text.toString())
    }

    @Test
    fun m25TloPrzyStarcie() {
        // The server advertises a newer version, which makes the start screen offer an update.
        serwer.wersjaKod = 79; serwer.wersjaNazwa = "0.1.79"
        val a = zalogowanyStart()
        val wm = WorkManager.getInstance(ctx)
        // Both periodic unique works must be enqueued exactly once after start.
        for (nazwa in listOf("hmm_update_cykl", "hmm_sync_cykl"))
            assertEquals(nazwa, 1, wm.getWorkInfosForUniqueWork(nazwa).get().size)
        assertEquals(android.Manifest.permission.POST_NOTIFICATIONS, shadowOf(a).lastRequestedPermission.requestedPermissions.single())
        czekaj("propozycja aktualizacji") { "Nowa wersja 0.1.79 dostępna!" in teksty(a.window.decorView) }
    }
}
