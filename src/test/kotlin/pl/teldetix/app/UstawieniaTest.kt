/*
 * Drives the settings screen under Robolectric against the test server provided by Srodowisko.
 * Each test logs in, builds UstawieniaActivity, binds its root view and then clicks or types into
 * it. It then waits with czekaj until the asynchronous server round trip shows up, either in the
 * views or in the values the server has stored. Dynamically built rows are reached by walking
 * child indexes. Data seeded on the server before ekran (relations, and settings written through
 * ustaw) is expected to appear once the screen loads.
 */
package pl.teldetix.app

import android.appwidget.AppWidgetManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pl.teldetix.app.databinding.ActivityUstawieniaBinding

@RunWith(RobolectricTestRunner::class)
class UstawieniaTest : Srodowisko() {

    /**
     * Holds the most recently built activity; ekran, wczytywany and the offline test overwrite it,
     * and the intent and isFinishing checks read whichever screen was built last.
     */
    private lateinit var a: UstawieniaActivity

    /** Loguje, otwiera ustawienia i czeka na ustawienia z serwera (interwały idą po nich). */
    private fun ekran(login: String = "jan", haslo: String = "tajne1"): ActivityUstawieniaBinding {
        zaloguj(login, haslo)
        a = Robolectric.buildActivity(UstawieniaActivity::class.java).setup().get()
        // The inflated layout is the first child of android.R.id.content, so binding that child
        // gives the same views the activity is using.
        val b = ActivityUstawieniaBinding.bind(a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        // Until the first interval row exists the screen has not finished loading, so assertions
        // made earlier could read empty defaults instead of server values.
        czekaj("ustawienia z serwera") { b.kontenerInterwaly.childCount > 0 }
        return b
    }

    /**
     * Writes one setting through the API client with the current session, bypassing the screen;
     * runBlocking makes the write finish before the next line, so values seeded this way exist
     * before a screen is opened.
     */
    private fun ustaw(klucz: String, wartosc: String) = runBlocking { ApiKlient.zapiszUstawienieSerwer(ctx, klucz, wartosc) }

    /**
     * Reads what the test server stored for the account, so assertions check what was persisted
     * rather than what the screen displays.
     */
    private fun ustawienie(klucz: String, login: String = "jan") = serwer.ustawienia(login)[klucz]

    /** Wpisuje tekst i opuszcza pole, jak użytkownik przechodzący dalej. */
    private fun wpiszIOpusc(v: android.widget.EditText, tekst: String) {
        // requestFocus first turns clearFocus into a real focus loss; u9, u10 and u11 rely on that
        // loss to trigger saving, and in u10 also the cap to 99.
        v.requestFocus(); v.setText(tekst); v.clearFocus()
    }

    /**
     * Walks child indexes from this group and returns the final view's text; for example tekst(0,
     * 0) is the first child of the first row. Every step but the last must be a ViewGroup and the
     * last a TextView, and an index past the end yields null; in any of these cases the cast
     * throws.
     */
    private fun ViewGroup.tekst(vararg sciezka: Int): String {
        var v: View = this
        for (i in sciezka) v = (v as ViewGroup).getChildAt(i)
        return (v as TextView).text.toString()
    }

    /**
     * Same index walk as tekst, but it clicks the view it reaches, so a test can press a button
     * inside a row added at runtime.
     */
    private fun ViewGroup.kliknij(vararg sciezka: Int) {
        var v: View = this
        for (i in sciezka) v = (v as ViewGroup).getChildAt(i)
        v.performClick()
    }

    /** Ola otwiera ustawienia z oczekującym zaproszeniem od Jana. */
    private fun zaproszonaOla(): ActivityUstawieniaBinding {
        // aktywna = false leaves the relation pending, which makes it an invitation on the
        // invitee's screen rather than a relation card.
        serwer.dodajRelacje("jan", "ola", aktywna = false)
        val b = ekran("ola", "tajne2")
        // Callers click children (0, 1) and (0, 2) of this single invitation row, so exactly one
        // row must be present first.
        czekaj("zaproszenie") { b.kontenerZaproszenia.childCount == 1 }
        return b
    }

    @Test
    fun u1ZaproszenieDoWspolpracyPoEmailu() {
        val b = ekran()
        b.eLoginZaproszenie.setText("ola@example.com")
        b.btnZapros.performClick()
        czekaj("komunikat") { b.komunikatWspolpraca.text.isNotEmpty() }
        assertEquals("Zaproszenie wysłane do ola@example.com", b.komunikatWspolpraca.text.toString())
        // The server lists the invitation from the inviter's side as pending under the invitee's
        // login, although the invitation was sent by e-mail.
        assertEquals(listOf("ola:oczekuje"), serwer.relacje("jan"))

        // Drugie zaproszenie tej samej osoby: komunikat serwera, relacja bez zmian.
        b.eLoginZaproszenie.setText("ola")
        // Inviting by login reaches the same account, so the server rejects a duplicate pair, and
        // the screen shows its message after the prefix "Błąd: ".
        b.btnZapros.performClick()
        czekaj("błąd") { b.komunikatWspolpraca.text.startsWith("Błąd") }
        assertEquals("Błąd: Współpraca z ola już istnieje", b.komunikatWspolpraca.text.toString())
    }

    @Test
    fun u2OczekujaceZaproszenieWidziTylkoZaproszony() {
        val b = zaproszonaOla()
        // Child 0 of the invitation row is its label, which shows the inviter's display name
        // rather than the login.
        assertEquals("✉ od: Jan", b.kontenerZaproszenia.tekst(0, 0))
        // A pending invitation is not counted among the relation cards.
        assertEquals(0, b.kontenerRelacje.childCount)

        val j = ekran()
        // The inviter sees neither the invitations title nor a row for the invitation they sent.
        assertEquals(View.GONE, j.tytulZaproszenia.visibility)
        assertEquals(0, j.kontenerZaproszenia.childCount)
    }

    @Test
    fun u3AkceptacjaZaproszenia() {
        val b = zaproszonaOla()
        // Child 1 of the invitation row accepts it. The row then moves from invitations to
        // relations, and the server marks the relation active from the invitee's side.
        b.kontenerZaproszenia.kliknij(0, 1)
        czekaj("karta relacji") { b.kontenerRelacje.childCount == 1 && b.kontenerZaproszenia.childCount == 0 }
        assertEquals(listOf("jan:aktywna"), serwer.relacje("ola"))
    }

    @Test
    fun u4OdrzucenieZaproszenia() {
        val b = zaproszonaOla()
        // Child 2 rejects the invitation: the server deletes the relation, and with no invitations
        // left the title is hidden.
        b.kontenerZaproszenia.kliknij(0, 2)
        czekaj("pusta lista") { serwer.relacje("ola").isEmpty() && b.kontenerZaproszenia.childCount == 0 }
        assertEquals(View.GONE, b.tytulZaproszenia.visibility)
    }

    @Test
    fun u5DomyslnaWidocznoscRelacji() {
        serwer.dodajRelacje("jan", "ola")
        val b = ekran()
        czekaj("karta relacji") { b.kontenerRelacje.childCount == 1 }
        // Child 1 of the relation card holds the visibility options, and its own child 1 is the
        // shared option; the selection is shown only through text colour.
        fun wspolne() = (b.kontenerRelacje.getChildAt(0) as ViewGroup).getChildAt(1).let { (it as ViewGroup).getChildAt(1) as TextView }
        // Before the click, the shared option is drawn in the unselected colour.
        assertEquals(Color.parseColor("#64748b"), wspolne().currentTextColor)
        wspolne().performClick()
        czekaj("wyróżnione Wspólne") { wspolne().currentTextColor == Color.parseColor("#60a5fa") }
        // Druga strona widzi tę samą relację jako wspólną.
        zaloguj("ola", "tajne2")
        // The other party reads the relation through the API and gets the same default visibility,
        // so one value is stored per relation and seen by both sides.
        val r = runBlocking { ApiKlient.pobierzRelacje(ctx) }
        assertEquals("wspolne", (r as Wynik.Ok).dane.single().domyslnaWidocznosc)
    }

    @Test
    fun u6ZakonczenieWspolpracyPoPotwierdzeniu() {
        serwer.dodajRelacje("jan", "ola")
        // Każda strona widzi na karcie login drugiej.
        val j = ekran()
        czekaj("karta relacji") { j.kontenerRelacje.childCount == 1 }
        // Child 0 of the card shows the other party's login, so each side sees a different text
        // for the same relation.
        assertEquals("🤝 ola", j.kontenerRelacje.tekst(0, 0))
        val b = ekran("ola", "tajne2")
        czekaj("karta relacji") { b.kontenerRelacje.childCount == 1 }
        assertEquals("🤝 jan", b.kontenerRelacje.tekst(0, 0))
        // Path (0, 1, 2) is the end-collaboration button in the card's action row; pressing it
        // opens a confirmation dialog that names the partner and says events are kept.
        b.kontenerRelacje.kliknij(0, 1, 2)
        val d = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Usunie powiązanie z jan. Istniejące wydarzenia nie zostaną usunięte.",
            d.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming ends the relation; the wait checks that it is gone both from the server and
        // from the screen, and with no cards left the title is hidden.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        czekaj("koniec relacji") { serwer.relacje("jan").isEmpty() && b.kontenerRelacje.childCount == 0 }
        assertEquals(View.GONE, b.tytulRelacje.visibility)
    }

    @Test
    fun u7ImieIEmailZProfilu() {
        val b = ekran()
        // The name and e-mail are filled in only after the profile response arrives, so the test
        // waits on the name before checking the e-mail.
        czekaj("profil") { b.eProfilImie.text.toString() == "Jan" }
        assertEquals("jan@example.com", b.eProfilEmail.text.toString())
        b.eProfilImie.setText("Janek")
        b.btnZapiszProfil.performClick()
        czekaj("zapis") { b.komunikatProfil.text.toString() == "Zapisano ✓" }
        // Reading the profile back through the API confirms that the new name was saved on the
        // server and not only shown on screen.
        assertEquals("Janek", (runBlocking { ApiKlient.pobierzProfil(ctx) } as Wynik.Ok).dane["imie"])
    }

    @Test
    fun u8DomyslnyWidok() {
        val b = ekran()
        b.btnWidokTydzien.performClick()
        // The highlight is asserted with no wait, so the screen must update the button
        // synchronously on click, before the save reaches the server.
        assertEquals(Color.parseColor("#e2e8f0"), b.btnWidokTydzien.currentTextColor)
        czekaj("zapis widoku") { ustawienie("domyslny_widok") == "tydzien" }
    }

    @Test
    fun u9DomyslnaGodzinaPoOpuszczeniuPola() {
        val b = ekran()
        wpiszIOpusc(b.eDomyslnaGodzina, "08:30")
        czekaj("zapis godziny") { ustawienie("domyslna_godzina") == "08:30" }
    }

    @Test
    fun u10CzasSesjiAndroidPrzycietyDo99() {
        val b = ekran()
        wpiszIOpusc(b.eSesjaAndroidDni, "150")
        // 150 exceeds the limit, so on focus loss the field is rewritten to 99, and 99 rather than
        // 150 is the value saved.
        assertEquals("99", b.eSesjaAndroidDni.text.toString())
        czekaj("zapis TTL") { ustawienie("sesja_android_ttl_dni") == "99" }
    }

    @Test
    fun u11DigestWlaczenieGodzinaIZakres() {
        val b = ekran()
        // Checking the switch shows the digest options synchronously. The switch, the hour and the
        // range are then saved as three separate keys, with the switch stored as "1".
        b.swDigest.isChecked = true
        assertEquals(View.VISIBLE, b.layoutDigestOpcje.visibility)
        wpiszIOpusc(b.eDigestGodzina, "07:00")
        b.btnDigestTydzien.performClick()
        czekaj("zapis digestu") {
            ustawienie("digest_wlaczony") == "1" && ustawienie("digest_godzina") == "07:00" && ustawienie("digest_widok") == "tydzien"
        }
    }

    @Test
    fun u12InterwalyDodanieIUsuniecie() {
        val b = ekran()
        b.eIntLiczba.setText("3")
        b.spinnerIntJednostka.setSelection(1)
        b.btnIntDodaj.performClick()
        // The count 3 with spinner item 1 becomes 180 minutes, shown as "3 godz.". Rows are kept
        // sorted by length, so the new row lands at index 5, after the five shorter intervals.
        assertEquals("3 godz.", b.kontenerInterwaly.tekst(5, 0))
        czekaj("zapis dodanego") { ustawienie("interwaly_czasowe")?.contains("180") == true }
        // Child 1 of the first row removes it. The saved value is then the whole remaining list as
        // JSON in ascending minutes, so a single removal rewrites the entire setting.
        b.kontenerInterwaly.kliknij(0, 1)
        czekaj("zapis interwałów") {
            ustawienie("interwaly_czasowe") == """[{"minuty":30},{"minuty":45},{"minuty":60},{"minuty":120},{"minuty":180},{"minuty":360},{"minuty":720},{"minuty":1440}]"""
        }
        // Dodanie, zanim zapisane interwały się wczytają, nie nadpisuje ich.
        val zapisane = ustawienie("interwaly_czasowe")
        // The add happens while the screen is still waiting for its saved intervals, so it is
        // refused with a toast rather than overwriting the stored list.
        val w = wczytywany { it.eIntLiczba.setText("5"); it.btnIntDodaj.performClick() }
        assertEquals("Zapisane interwały nie są wczytane", ShadowToast.getTextOfLatestToast())
        // Eight rows means the previously saved list did arrive once the lock was released.
        czekaj("wczytane") { w.kontenerInterwaly.childCount == 8 }
        // Matching the value read before the refused add shows that nothing was written to the
        // server.
        assertEquals(zapisane, ustawienie("interwaly_czasowe"))
    }

    /** Ekran ustawień, na którym akcja idzie, zanim serwer odpowie na wczytanie. */
    private fun wczytywany(akcja: (ActivityUstawieniaBinding) -> Unit): ActivityUstawieniaBinding = synchronized(serwer) {
        a = Robolectric.buildActivity(UstawieniaActivity::class.java).setup().get()
        ActivityUstawieniaBinding.bind(a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)).also(akcja)
    }

    @Test
    fun u13RegulyDodanieIUsuniecie() {
        zaloguj()
        // zaloguj must run first because ustaw sends the write with the current session.
        ustaw("reguly_regularnosci", """[{"jednostka":"dzien","liczba":3}]""")
        val b = ekran()
        czekaj("reguły") { b.kontenerReguly.childCount == 1 }
        b.eRegLiczba.setText("2")
        b.spinnerRegJednostka.setSelection(2)
        b.btnRegDodaj.performClick()
        // Spinner item 2 is the weeks unit, and the new rule becomes the second row, after the
        // preloaded one.
        assertEquals("co 2 tygodnie", b.kontenerReguly.tekst(1, 0))
        czekaj("zapis dodanej") { ustawienie("reguly_regularnosci")?.contains("tydzien") == true }
        b.kontenerReguly.kliknij(0, 1)
        // Removing the preloaded first rule leaves only the added one, stored as its unit and
        // count.
        czekaj("zapis reguł") { ustawienie("reguly_regularnosci") == """[{"jednostka":"tydzien","liczba":2}]""" }
        // Dodanie, zanim zapisane reguły się wczytają, nie nadpisuje ich.
        val w = wczytywany { it.eRegLiczba.setText("5"); it.btnRegDodaj.performClick() }
        assertEquals("Zapisane reguły nie są wczytane", ShadowToast.getTextOfLatestToast())
        // One row is the saved rule that arrived after the refused add.
        czekaj("wczytane") { w.kontenerReguly.childCount == 1 }
        assertEquals("""[{"jednostka":"tydzien","liczba":2}]""", ustawienie("reguly_regularnosci"))
    }

    @Test
    fun u14UstawieniaWidzetowIOdswiezenie() {
        // A WidgetDzis instance must be placed first, because the update broadcasts counted below
        // are addressed to it.
        shadowOf(AppWidgetManager.getInstance(ctx)).createWidget(WidgetDzis::class.java, R.layout.widget_dzis)
        val b = ekran()
        b.btnWidgetWidokDzis.performClick()
        b.btnIlePlus.performClick()
        b.swPokazujDate.isChecked = false
        b.btnStylDuzy.performClick()
        // Each control writes to WidgetPrefs synchronously: view "dzis", a count of 4 after one
        // press of plus, the date hidden and the large style.
        assertEquals(listOf("dzis", 4, false, "duzy"),
            listOf(WidgetPrefs.widok(ctx), WidgetPrefs.ile(ctx), WidgetPrefs.pokazujDate(ctx), WidgetPrefs.styl(ctx)))
        val odswiezenia = shadowOf(a.application).broadcastIntents.filter {
            it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE && it.component?.className == WidgetDzis::class.java.name
        }
        // The number of update broadcasts equals the four changes made, so each change is expected
        // to refresh the widget once.
        assertEquals(4, odswiezenia.size)
    }

    @Test
    fun u15UstawieniaZSerweraPrzyKolejnejWizycie() {
        zaloguj()
        serwer.dodajRelacje("jan", "ola")
        ustaw("ikona_wspolpracy", "🤝")
        ustaw("domyslna_godzina", "09:15")
        ustaw("digest_wlaczony", "1")
        ustaw("digest_godzina", "06:30")
        ustaw("sesja_android_ttl_dni", "30")
        ustaw("interwaly_czasowe", """[{"minuty":90}]""")
        ustaw("reguly_regularnosci", """[{"jednostka":"miesiac","liczba":1}]""")
        val b = ekran()
        czekaj("reguły") { b.kontenerReguly.childCount == 1 }
        // The seeded values appear in the fields after loading; the test expects 90 minutes to
        // read as "1 godz." and a monthly rule with count 1 as "co miesiąc".
        assertEquals(listOf("09:15", true, "06:30", "30", "1 godz.", "co miesiąc"), listOf(
            b.eDomyslnaGodzina.text.toString(), b.swDigest.isChecked, b.eDigestGodzina.text.toString(),
            b.eSesjaAndroidDni.text.toString(), b.kontenerInterwaly.tekst(0, 0), b.kontenerReguly.tekst(0, 0)))
        // The relation card is expected to start with the collaboration icon from settings; it can
        // arrive after the rules, so it gets its own wait.
        czekaj("ikona w karcie") { b.kontenerRelacje.childCount == 1 && b.kontenerRelacje.tekst(0, 0).startsWith("🤝") }
    }

    @Test
    fun u16ListaMoichZgloszenOtwieraSzczegoly() {
        zaloguj("ola", "tajne2")
        // The report is created by the same account that later lists it, and the id returned here
        // is the one the details intent must carry.
        val id = (runBlocking { ApiKlient.utworzZgloszenie(ctx, "Nie działa widżet", "blad", "Pusto") } as Wynik.Ok).dane
        val b = ekran("ola", "tajne2")
        b.btnZgloszenia.performClick()
        // Robolectric does not follow startActivity on its own, so the list screen is built from
        // the intent that settings started.
        val lista = Robolectric.buildActivity(ZgloszeniaActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val kontener = lista.findViewById<LinearLayout>(R.id.kontener_zgloszen)
        czekaj("lista zgłoszeń") { kontener.childCount == 1 }
        // Path (0, 1, 0) reaches the title text inside the first report row.
        assertEquals("Nie działa widżet", kontener.tekst(0, 1, 0))
        kontener.getChildAt(0).performClick()
        val i = shadowOf(lista).nextStartedActivity
        assertEquals(ZgloszenieSzczegolyActivity::class.java.name, i.component?.className)
        assertEquals(id, i.getIntExtra("id", 0))
    }

    @Test
    fun u17NoweZgloszenie() {
        ekran().btnZgloszenieNowe.performClick()
        assertEquals(ZgloszenieNoweActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }

    @Test
    fun u18PomocPodAdresemSerwisu() {
        ekran().btnPomoc.performClick()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals("${Konfig.serwisUrl}/pomoc", i.dataString)
    }

    @Test
    fun u19WylogowanieWracaDoLogowania() {
        ekran().btnWyloguj.performClick()
        // Logging out clears the session, opens the login screen and finishes settings.
        assertFalse(Sesja.czyZalogowany(ctx))
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun bezSieciAkcjaMowiOBrakuPolaczeniaAEkranPokazujeDomyslneInterwaly() {
        val b = zaproszonaOla()
        // Once the server is stopped, requests fail at the connection level instead of receiving
        // an HTTP error response.
        serwer.stop()
        b.kontenerZaproszenia.kliknij(0, 1)
        czekaj("komunikat") { ShadowToast.getTextOfLatestToast() == "Brak połączenia" }
        // The failed accept leaves the invitation row where it was.
        assertEquals(1, b.kontenerZaproszenia.childCount)

        a = Robolectric.buildActivity(UstawieniaActivity::class.java).setup().get()
        val o = ActivityUstawieniaBinding.bind(a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        // A fresh screen with no server still shows the eight default intervals, and the
        // collaboration message reports the load error.
        czekaj("domyślne interwały") { o.kontenerInterwaly.childCount == 8 }
        assertTrue(o.komunikatWspolpraca.text.startsWith("Błąd ładowania"))
    }
}
