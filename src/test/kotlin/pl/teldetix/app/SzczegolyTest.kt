package pl.teldetix.app

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import pl.teldetix.app.stubs.tekst

@RunWith(RobolectricTestRunner::class)
class SzczegolyTest : Srodowisko() {

    /**
     * Logs in only when there is no session, so a test that already logged in to seed data through
     * api keeps that session. The wait ends once the title is non-empty, which means the event's
     * details have loaded.
     */
    private fun otworz(id: Int): SzczegolyActivity {
        if (!Sesja.czyZalogowany(ctx)) zaloguj()
        // The event id travels in the "wydarzenie_id" extra. setup() takes the activity through
        // create, start and resume.
        val a = Robolectric.buildActivity(SzczegolyActivity::class.java,
            Intent(ctx, SzczegolyActivity::class.java).putExtra("wydarzenie_id", id)).setup().get()
        czekaj("szczegóły") { a.binding.txtTytul.text.isNotEmpty() }
        return a
    }

    /**
     * Runs a suspending client call synchronously on the test thread, mostly to seed comments,
     * reminders or status before the screen opens.
     */
    private fun <T> api(blok: suspend () -> T): T = runBlocking { blok() }

    /**
     * Reads one field of the event as stored on the server, as text. The result is null once the
     * event no longer exists.
     */
    private fun pole(id: Int, k: String) = serwer.wydarzenie(id)?.tekst(k)

    private fun okno(tytul: String): AlertDialog {
        // Only the latest dialog is examined, so an earlier dialog with the same title never
        // satisfies the wait once a newer one has appeared.
        czekaj("okno $tytul") { ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && shadowOf(it).title == tytul } == true }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /** Okno daty i godziny: wpisuje podane (domyślnie jutro 09:00) i naciska OK. */
    private fun termin(tytul: String, data: String? = null, godz: String? = null) {
        val d = okno(tytul)
        // Relies on the dialog's content view holding the date EditText as child 0 and the time
        // EditText as child 1. A null argument leaves that field with its prefilled value.
        val v = shadowOf(d).view as ViewGroup
        data?.let { (v.getChildAt(0) as EditText).setText(it) }
        godz?.let { (v.getChildAt(1) as EditText).setText(it) }
        d.getButton(BUTTON_POSITIVE).performClick()
        // Idling after OK lets the work posted by the dialog's handler start before the caller
        // waits on its effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Collects texts depth-first in child order; views that are not TextViews add nothing. For
     * example, a reminder row yields ["⏰ 30 min przed", "✕"], which is why the index of the second
     * row's label is 2.
     */
    private fun teksty(v: ViewGroup): List<String> = (0 until v.childCount).map { v.getChildAt(it) }
        .flatMap { if (it is ViewGroup) teksty(it) else listOfNotNull((it as? TextView)?.text?.toString()) }

    /** GET na serwer; z loginem jako ten użytkownik (jego własna sesja). */
    private fun pobierz(url: String, login: String? = null): Pair<Int, String> {
        // A relative path gets Konfig.serwisUrl in front of it; an absolute URL, such as a public
        // event link, is used unchanged.
        val b = Request.Builder().url(if (url.startsWith("http")) url else Konfig.serwisUrl + url)
        // The server creates the session directly, so the call runs as that user without touching
        // the app's own stored session.
        if (login != null) b.header("Cookie", "hmm_sesja=" + serwer.utworzSesje(login))
        // use closes the response after the status code and the body text are read.
        return ApiKlient.klient.newCall(b.build()).execute().use { it.code to it.body!!.string() }
    }

    /**
     * Returns null when no toast has been shown yet.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun s1PokazujeSzczegolyKomentarzeIPrzypomnienia() {
        // A fixed date two days ahead and a fixed 10:00 time make the displayed term text
        // predictable.
        val id = serwer.dodajWydarzenie("jan", "Przegląd auta", dzis(2), "10:00", opis = "Warsztat na Polnej")
        zaloguj()
        // Comment, reminder and done status are created through the client before the screen
        // opens, so they must all appear on its first load.
        api { ApiKlient.dodajKomentarz(ctx, id, "Zabrać dowód") }
        api { ApiKlient.dodajPrzypomnienieDodatkowe(ctx, id, "przed", 30) }
        api { oznaczZrobione(ctx, id) }
        val a = otworz(id)
        // Reminders arrive separately from the main details, so the test waits for their row
        // before asserting anything.
        czekaj("przypomnienia") { a.binding.kontenerPrzypomnienia.childCount == 1 }
        with(a.binding) {
            assertEquals("Przegląd auta", txtTytul.text.toString())
            assertEquals("Warsztat na Polnej", txtOpis.text.toString())
            assertEquals("${dzis(2)} o 10:00", txtTermin.text.toString())
            assertEquals("Autor: jan", txtAutor.text.toString())
            // Only the prefix is compared, because the creation text continues with a time after
            // the date.
            assertTrue(txtUtworzono.text.startsWith("Utworzono: ${dzis()}"))
            assertEquals(View.VISIBLE, rzadZrobione.visibility)
            assertEquals("Zrobione przez: jan", txtZrobionePrzez.text.toString())
            assertTrue(teksty(kontenerKomentarze).single().endsWith("Zabrać dowód"))
            // The single reminder row contributes its label followed by the text of its delete
            // control.
            assertEquals(listOf("⏰ 30 min przed", "✕"), teksty(kontenerPrzypomnienia))
        }
    }

    @Test
    fun s2OznaczZrobione() {
        val id = serwer.dodajWydarzenie("jan", "Podlać kwiaty", dzis())
        val a = otworz(id)
        a.binding.btnZrobione.performClick()
        czekaj("zrobione") { a.binding.rzadZrobione.visibility == View.VISIBLE }
        // Marking the event done moves its server status to "archiwum".
        assertEquals("archiwum", pole(id, "status"))
        assertEquals("Zrobione ✓", toast())
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }

    @Test
    fun s3OdlozDoWybranegoMomentu() {
        val id = serwer.dodajWydarzenie("jan", "Telefon", dzis())
        val a = otworz(id)
        a.binding.btnSnooze.performClick()
        // The time is typed without seconds, while the server stores it with seconds, so "14:30"
        // is read back as "14:30:00".
        termin("Odłóż do", dzis(2), "14:30")
        czekaj("zamknięcie") { a.isFinishing }
        assertEquals(dzis(2), pole(id, "data_start"))
        assertEquals("14:30:00", pole(id, "godzina_start"))
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }

    @Test
    fun s4UsunPoPotwierdzeniuIS21OdswiezWidgety() {
        val id = serwer.dodajWydarzenie("jan", "Stare")
        val a = otworz(id)
        // Registers a home-screen widget so the test can check that deleting the event sends an
        // update broadcast naming that widget's id.
        val widget = shadowOf(AppWidgetManager.getInstance(ctx)).createWidget(WidgetDzis::class.java, R.layout.widget_dzis)
        a.binding.btnUsun.performClick()
        // The delete happens only after the confirmation dialog's positive button is pressed.
        okno("Usunąć wydarzenie?").getButton(BUTTON_POSITIVE).performClick()
        czekaj("zamknięcie") { a.isFinishing }
        assertEquals(null, serwer.wydarzenie(id))
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // Passes only if some APPWIDGET_UPDATE broadcast carries this widget's id among its ids.
        assertTrue(shadowOf(ctx as Application).broadcastIntents.any {
            it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE &&
                it.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)?.contains(widget) == true
        })
    }

    @Test
    fun s2s3s4BezSieciOperacjeTrafiajaDoKolejki() {
        val id = serwer.dodajWydarzenie("jan", "W podróży", dzis())
        // Three screens for the same event, one per action, because snooze and delete each close
        // their own screen.
        val (a, b, c) = List(3) { otworz(id) }
        // The server is stopped only after all three screens have loaded, so the actions fail on
        // the network and not on loading.
        serwer.stop()
        a.binding.btnZrobione.performClick()
        // Waiting for the first entry before the next click fixes the queue order that the
        // assertion below expects.
        czekaj("kolejka") { KolejkaOffline.ileOczekuje(ctx) == 1 }
        b.binding.btnSnooze.performClick()
        termin("Odłóż do")
        c.binding.btnUsun.performClick()
        okno("Usunąć wydarzenie?").getButton(BUTTON_POSITIVE).performClick()
        czekaj("zamknięcie") { b.isFinishing && c.isFinishing }
        assertEquals(listOf("oznaczZrobione", "snooze", "usun"), KolejkaOffline.pobierz(ctx).map { it.typ })
        // The latest toast is the offline message shown by the delete, the last action taken.
        assertEquals(c.MSG_OFFLINE, toast())
        assertTrue(listOf(a, b, c).all { shadowOf(it).resultCode == Activity.RESULT_OK })
        // Inne akcje bez sieci dają komunikat, nie awarię ekranu.
        a.binding.btnPrzywroc.performClick()
        // The restore action must replace the latest toast text with the no-connection message.
        czekaj("komunikat") { toast() == "Brak połączenia" }
    }

    @Test
    fun s5EdytujOtwieraEdycje() {
        val id = serwer.dodajWydarzenie("jan", "Do zmiany")
        val a = otworz(id)
        a.binding.btnEdytuj.performClick()
        // nextStartedActivity returns the recorded intent and removes it from the queue, so it can
        // be read only once.
        val i = shadowOf(a).nextStartedActivity
        assertEquals(DodajActivity::class.java.name, i.component?.className)
        assertEquals(id, i.getIntExtra("edytuj_id", 0))
    }

    @Test
    fun s6PrzywrocZArchiwum() {
        val id = serwer.dodajWydarzenie("jan", "Zrobione wcześniej")
        zaloguj()
        // The event is marked done before the screen opens, so the done row starts out visible and
        // the restore then hides it.
        api { oznaczZrobione(ctx, id) }
        val a = otworz(id)
        a.binding.btnPrzywroc.performClick()
        czekaj("przywrócone") { a.binding.rzadZrobione.visibility == View.GONE }
        assertEquals("aktywne", pole(id, "status"))
    }

    @Test
    fun s7TerminJednorazowy() {
        val id = serwer.dodajWydarzenie("jan", "Kiedyś")
        val a = otworz(id)
        a.binding.btnDodajTermin.performClick()
        // No date or time is typed, so the prefilled values become the one-off term, and the type
        // id is then expected to be "1".
        termin("Termin jednorazowy")
        czekaj("termin") { a.binding.txtTermin.text.toString() == "${dzis(1)} o 09:00" }
        assertEquals("Termin ustawiony ✓", toast())
        assertEquals("1", pole(id, "typ_powtarzalnosci_id"))
    }

    @Test
    fun s8CyklRegularny() {
        val id = serwer.dodajWydarzenie("jan", "Podlewanie")
        zaloguj()
        // Stores one cycle rule on the server. The Cycle dialog lists each rule as text, followed
        // by the irregular-dates entry.
        api { ApiKlient.zapiszUstawienieSerwer(ctx, "reguly_regularnosci", """[{"jednostka":"tydzien","liczba":2}]""") }
        val a = otworz(id)
        a.binding.linkTerminCykliczny.performClick()
        val d = okno("Cykl")
        assertEquals(listOf("co 2 × tydzien", "Nieregularne daty…"), shadowOf(d).items.map { it.toString() })
        // Picking the first rule leads to the first-date dialog, whose default date sets
        // data_start to tomorrow.
        shadowOf(d).clickOnItem(0)
        termin("Pierwszy termin")
        czekaj("cykl") { toast() == "Cykl ustawiony ✓" }
        assertEquals(dzis(1), pole(id, "data_start"))
        assertTrue(pole(id, "powtarzalnosc_konfig")!!.contains(""""jednostka":"tydzien","liczba":2"""))
        // Cykl odrzucony przez serwer: komunikat błędu.
        api { ApiKlient.zapiszUstawienieSerwer(ctx, "reguly_regularnosci", """[{"jednostka":"tydzien","liczba":0}]""") }
        // A new screen is opened after the rule is changed to a zero count. The expected toast
        // appends the server's rejection text after "Błąd: ".
        otworz(id).binding.linkTerminCykliczny.performClick()
        shadowOf(okno("Cykl")).clickOnItem(0)
        termin("Pierwszy termin")
        czekaj("błąd cyklu") { toast() == "Błąd: Liczba musi być dodatnia" }
    }

    @Test
    fun s9DatyNieregularne() {
        val id = serwer.dodajWydarzenie("jan", "Wizyty")
        val a = otworz(id)
        a.binding.linkTerminCykliczny.performClick()
        // No rules are saved on this test's server, so item 0 is the irregular-dates entry.
        shadowOf(okno("Cykl")).clickOnItem(0)
        // The dates dialog holds the row list as child 0, the add control as child 1 and the save
        // control as child 2.
        val daty = shadowOf(okno("Daty")).view as ViewGroup
        val lista = daty.getChildAt(0) as ViewGroup
        for (dni in listOf(3L, 5L)) {
            daty.getChildAt(1).performClick()
            // A time typed as "8:15" is displayed zero-padded as "08:15".
            termin("Data", dzis(dni), "8:15")
        }
        assertEquals(listOf("${dzis(3)} 08:15", "✕", "${dzis(5)} 08:15", "✕"), teksty(lista))
        (lista.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        assertEquals(listOf("${dzis(5)} 08:15", "✕"), teksty(lista))
        daty.getChildAt(2).performClick()
        // The toast counts the dates saved; data_start then becomes the only remaining date.
        czekaj("zapis dat") { toast() == "Zapisano 1 dat ✓" }
        assertEquals(dzis(5), pole(id, "data_start"))
        assertFalse(pole(id, "powtarzalnosc_konfig")!!.contains(dzis(3)))
    }

    @Test
    fun s10PrzypomnieniePrzedIZa() {
        val id = serwer.dodajWydarzenie("jan", "Spotkanie", dzis(1), "12:00")
        val a = otworz(id)
        a.binding.btnPrzypomnijPrzed.performClick()
        // Item 1 of the "before" list produces a 30-minute reminder, and item 0 of the "after"
        // list one dated today.
        shadowOf(okno("Przypomnij przed")).clickOnItem(1)
        czekaj("przed") { a.binding.kontenerPrzypomnienia.childCount == 1 }
        a.binding.btnPrzypomnijZa.performClick()
        shadowOf(okno("Przypomnij za")).clickOnItem(0)
        czekaj("za") { a.binding.kontenerPrzypomnienia.childCount == 2 }
        assertEquals("Przypomnienie dodane ✓", toast())
        // The labels sit at indices 0 and 2 because each row also contributes its delete control
        // text.
        assertEquals("⏰ 30 min przed", teksty(a.binding.kontenerPrzypomnienia)[0])
        assertTrue(teksty(a.binding.kontenerPrzypomnienia)[2].startsWith("⏰ ${dzis()}"))
        // The server keeps a count of active reminders, which must reach 2.
        assertEquals("2", pole(id, "przypomnienia_aktywne"))
    }

    @Test
    fun s11PrzypomnienieAbsolutne() {
        val id = serwer.dodajWydarzenie("jan", "Rachunek")
        val a = otworz(id)
        a.binding.btnDodajPrzypomnienie.performClick()
        termin("Przypomnienie", dzis(2), "08:15")
        czekaj("przypomnienie") { a.binding.kontenerPrzypomnienia.childCount == 1 }
        // The server's label for an absolute reminder is the date and the time joined by a space.
        assertEquals("${dzis(2)} 08:15", pole(id, "przypomnienia_aktywne_label"))
    }

    @Test
    fun s12UsunPrzypomnienie() {
        val id = serwer.dodajWydarzenie("jan", "Rachunek")
        zaloguj()
        api { ApiKlient.dodajPrzypomnienieDodatkowe(ctx, id, "przed", 15) }
        val a = otworz(id)
        czekaj("wiersz") { a.binding.kontenerPrzypomnienia.childCount == 1 }
        (a.binding.kontenerPrzypomnienia.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        // Once the last reminder is removed, the header switches to the no-reminders text.
        czekaj("usunięte") { a.binding.tytulPrzypomnienia.text == "Brak dodatkowych przypomnień" }
        assertEquals(0, a.binding.kontenerPrzypomnienia.childCount)
        assertEquals("0", pole(id, "przypomnienia_aktywne"))
    }

    @Test
    fun s13ZmienWidocznosc() {
        serwer.dodajRelacje("jan", "ola")
        val id = serwer.dodajWydarzenie("jan", "Zakupy")
        val a = otworz(id)
        // After a relation with ola is added, the test waits until the visibility switch on the
        // details screen is visible.
        czekaj("przełącznik widoczności") { a.binding.layoutWidocznoscSzczegoly.visibility == View.VISIBLE }
        a.binding.btnSzczWspolneWidocznosc.performClick()
        // The server field and the toast are waited for together, so neither can be checked before
        // the request finishes.
        czekaj("wspólne") { pole(id, "widocznosc") == "wspolne" && toast() == "Wspólne ✓" }
        a.binding.btnSzczPrywatne.performClick()
        czekaj("prywatne") { pole(id, "widocznosc") == "prywatne" && toast() == "Prywatne ✓" }
    }

    @Test
    fun s14UdostepnijICofnij() {
        serwer.dodajRelacje("ola", "jan")
        val id = serwer.dodajWydarzenie("jan", "Wspólny projekt")
        val a = otworz(id)
        // Runs as ola under her own session and checks whether her shared view lists this event.
        val udostepnione = { pobierz("/api/wydarzenia?widok=udostepnione", "ola").second.contains("Wspólny projekt") }
        a.binding.btnWspolpraca.performClick()
        val d = okno("Udostępnij")
        assertEquals(listOf("Ola"), shadowOf(d).items.map { it.toString() })
        shadowOf(d).clickOnItem(0)
        czekaj("udostępnione oli") { udostepnione() }
        // The dialog stays open, so clicking the same entry again withdraws the share.
        shadowOf(d).clickOnItem(0)
        czekaj("cofnięte") { !udostepnione() }
    }

    @Test
    fun s15LinkPublicznyTworzyPokazujeIUsuwa() {
        val id = serwer.dodajWydarzenie("jan", "Impreza")
        val a = otworz(id)
        a.binding.btnLink.performClick()
        // With no link yet the message says so, and the positive button creates one.
        assertEquals("Brak linku.", shadowOf(okno("Link do wydarzenia")).message)
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick()
        czekaj("link") { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message?.startsWith("http") == true }
        val link = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        // The public link is fetched without any session; it answers 200 with a body made of just
        // the title.
        assertEquals(200 to "Impreza", pobierz(link))
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        a.binding.btnLink.performClick()
        // Reopening shows the same link, and the positive button now deletes it, after which the
        // link answers 404.
        czekaj("istniejący link") { shadowOf(okno("Link do wydarzenia")).message == link }
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick()
        czekaj("usunięty") { toast() == "Link usunięty" }
        assertEquals(404, pobierz(link).first)
    }

    @Test
    fun s16KomentarzTekstowy() {
        val id = serwer.dodajWydarzenie("jan", "Remont")
        val a = otworz(id)
        a.binding.etNowyKomentarz.setText("Kupić farbę")
        a.binding.btnWyslijKomentarz.performClick()
        czekaj("komentarz") { a.binding.kontenerKomentarze.childCount == 1 }
        // A comment row shows the author's name, a separator and the date, then the text on a new
        // line; the input field is emptied after sending.
        assertEquals("Jan · ", teksty(a.binding.kontenerKomentarze)[0].substringBefore(dzis()))
        assertTrue(teksty(a.binding.kontenerKomentarze)[0].endsWith("\nKupić farbę"))
        assertEquals("", a.binding.etNowyKomentarz.text.toString())
    }

    @Test
    fun s17NotatkaGlosowaNagranaIWyslana() {
        val id = serwer.dodajWydarzenie("jan", "Remont")
        val a = otworz(id)
        // The permission is granted before the click, so the first click starts recording.
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        a.binding.btnNotatkaGlosowa.performClick()
        assertEquals("⏹ Zatrzymaj i wyślij", a.binding.btnNotatkaGlosowa.text.toString())
        val glos = byteArrayOf(0xFF.toByte(), 0xF1.toByte(), 1, 2, 3, 4)
        // The recording file exists once recording starts. The test overwrites it with known bytes
        // so that the upload can be compared byte for byte.
        val plik = a.plikNagrania!!
        plik.writeBytes(glos)
        a.binding.btnNotatkaGlosowa.performClick()
        czekaj("notatka na liście") { a.binding.kontenerKomentarze.childCount == 1 }
        assertEquals("Komentarz głosowy wysłany ✓", toast())
        assertTrue(teksty(a.binding.kontenerKomentarze)[0].endsWith("▶ ${plik.name}"))
        // The second click stops recording and sends the file, and the local file is deleted
        // afterwards.
        assertFalse(plik.exists())
        // The attachment id comes from the server's copy of the comment, and its downloaded bytes
        // must equal the ones written.
        val zid = (api { ApiKlient.pobierzKomentarze(ctx, id) } as Wynik.Ok).dane.single().audioZalacznikId!!
        assertArrayEquals(glos, (api { ApiKlient.pobierzZalacznikBytes(ctx, zid) } as Wynik.Ok).dane)
    }

    @Test
    fun s18OdtworzKomentarzGlosowy() {
        val id = serwer.dodajWydarzenie("jan", "Remont")
        zaloguj()
        val glos = byteArrayOf(9, 8, 7, 6)
        api { ApiKlient.uploadKomentarzGlosowy(ctx, id, glos, "glos.aac") }
        var gracz: ShadowMediaPlayer? = null
        // The shadow player needs media info before it will prepare the data source. The create
        // listener captures the shadow so its state and source can be inspected.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { _, s -> gracz = s }
        val a = otworz(id)
        czekaj("komentarz") { a.binding.kontenerKomentarze.childCount == 1 }
        a.binding.kontenerKomentarze.getChildAt(0).performClick()
        czekaj("odtwarzanie") { gracz?.state == ShadowMediaPlayer.State.STARTED }
        // Playback first writes the attachment to a cache file prefixed "odtwarzany_". single
        // fails if no such file or more than one exists.
        val plik = ctx.cacheDir.listFiles()!!.single { it.name.startsWith("odtwarzany_") }
        assertArrayEquals(glos, plik.readBytes())
        assertEquals(DataSource.toDataSource(plik.absolutePath), gracz!!.dataSource)
    }

    @Test
    fun s20OkWracaNaPulpit() {
        val a = otworz(serwer.dodajWydarzenie("jan", "Cokolwiek"))
        // OK starts the main screen and finishes the details screen.
        a.binding.btnOkPulpit.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertTrue(a.isFinishing)
    }
}
