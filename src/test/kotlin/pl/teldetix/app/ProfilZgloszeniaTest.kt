/*
 * Exercises the profile screen and the bug-report screens against the test server. Profile tests
 * write data through ApiKlient, open ProfilActivity and wait until its save button is enabled,
 * which marks the data as loaded; they then edit views and read the result back with
 * pobierzProfil. Report tests create a report as a second user and switch back to the default
 * login, which sees the status section and the AI reply option that the author does not. They read
 * the thread from the detail screen's card views. With the server stopped, both screens surface a
 * connection error.
 */
package pl.teldetix.app

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pl.teldetix.app.databinding.ActivityProfilBinding
import pl.teldetix.app.databinding.ActivityZgloszenieNoweBinding
import pl.teldetix.app.databinding.ActivityZgloszenieSzczegolyBinding

@RunWith(RobolectricTestRunner::class)
class ProfilZgloszeniaTest : Srodowisko() {

    private fun android.app.Activity.korzen() = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    private fun profil(): Pair<ProfilActivity, ActivityProfilBinding> {
        val a = Robolectric.buildActivity(ProfilActivity::class.java).setup().get()
        val b = ActivityProfilBinding.bind(a.korzen())
        // The save button is enabled only once the profile has loaded, so waiting on it avoids
        // editing fields that a late load would overwrite.
        czekaj("profil") { b.btnZapisz.isEnabled }
        return a to b
    }

    /**
     * Fetches the profile straight from the server; the cast to Wynik.Ok makes a failed fetch
     * throw instead of returning an error.
     */
    private fun serwerowyProfil() = (runBlocking { ApiKlient.pobierzProfil(ctx) } as Wynik.Ok).dane

    /** Ikony do wyboru: "Brak" i te z serwera, jak je widać. */
    private fun ikony(b: ActivityProfilBinding) = (0 until b.listaIkon.childCount).map { (b.listaIkon.getChildAt(it) as TextView).text.toString() }

    @Test
    fun p1ProfilZSerwera() {
        zaloguj()
        runBlocking { ApiKlient.zapiszProfil(ctx, "Jan", "jan@example.com", false, "🦊") }
        val (_, b) = profil()
        assertEquals(listOf("Jan", "jan@example.com", false, "🦊"),
            listOf(b.eImie.text.toString(), b.eEmail.text.toString(), b.swChatEmail.isChecked, b.txtIkona.text.toString()))
        assertEquals(listOf("Brak", "🐱", "🐶", "🦊", "🐼", "🐸", "🦉"), ikony(b))
    }

    @Test
    fun p2WyborIkonyIBrak() {
        zaloguj()
        val (_, b) = profil()
        // Child 0 is the no-icon entry, so child 2 is the second server icon.
        b.listaIkon.getChildAt(2).performClick()
        assertEquals("🐶" to "Wybrana ikonka", b.txtIkona.text.toString() to b.txtIkonaOpis.text.toString())
        b.listaIkon.getChildAt(0).performClick()
        // Choosing the no-icon entry shows a dash in place of an icon.
        assertEquals("-" to "Brak ikonki", b.txtIkona.text.toString() to b.txtIkonaOpis.text.toString())
    }

    @Test
    fun p3ZapisProfiluNaSerwerze() {
        zaloguj()
        // Ekran startowy pod profilem: po powrocie wita nowym imieniem.
        val start = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits until the start screen's profile request was served and its refresh ended, then
        // pauses it so resume can be checked for the new greeting.
        czekaj("profil na starcie") { "GET /api/profil" in serwer.zapytania && !start.get().binding.swipe.isRefreshing }
        start.pause()
        val (_, b) = profil()
        b.eImie.setText("Janek")
        b.eEmail.setText("janek@example.com")
        b.swChatEmail.isChecked = false
        b.listaIkon.getChildAt(4).performClick()
        b.btnZapisz.performClick()
        czekaj("zapis") { ShadowToast.getTextOfLatestToast() == "Zapisano profil" }
        val p = serwerowyProfil()
        // The notification switch comes back from the server as the string "0".
        assertEquals(listOf("Janek", "janek@example.com", "0", "🐼"), listOf(p["imie"], p["email"], p["chat_email_powiadomienia"], p["ikona"]))
        // Resuming the paused start screen must refresh the greeting with the saved name.
        assertEquals("Witaj, Janek", start.resume().get().binding.tytulUsera.text.toString())

        // Adres zajęty przez kogoś innego: komunikat serwera na ekranie, profil bez zmian.
        b.eEmail.setText("ola@example.com")
        b.btnZapisz.performClick()
        // Waits for the error text to appear in the message view, not in a toast.
        czekaj("błąd") { b.komunikat.text.startsWith("Blad") }
        assertEquals("Blad: Ten e-mail jest już zajęty", b.komunikat.text.toString())
    }

    @Test
    fun p4PowrotZamykaProfil() {
        zaloguj()
        val (a, b) = profil()
        b.btnPowrot.performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun profilBezSesjiOdsylaDoLogowania() {
        val a = Robolectric.buildActivity(ProfilActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }

    private fun noweZgloszenie(): Pair<ZgloszenieNoweActivity, ActivityZgloszenieNoweBinding> {
        val a = Robolectric.buildActivity(ZgloszenieNoweActivity::class.java).setup().get()
        return a to ActivityZgloszenieNoweBinding.bind(a.korzen())
    }

    private fun szczegoly(id: Int): ActivityZgloszenieSzczegolyBinding {
        // The detail screen takes the report id from the "id" extra.
        val i = Intent(ctx, ZgloszenieSzczegolyActivity::class.java).putExtra("id", id)
        val a = Robolectric.buildActivity(ZgloszenieSzczegolyActivity::class.java, i).setup().get()
        val b = ActivityZgloszenieSzczegolyBinding.bind(a.korzen())
        // A non-empty title marks the report as loaded.
        czekaj("zgłoszenie") { b.tytul.text.isNotEmpty() }
        return b
    }

    private fun zgloszenieOli(): Int {
        // Creates the report as the second user, then logs back in as the default user. The
        // returned id therefore points at someone else's report, which that login can manage.
        zaloguj("ola", "tajne2")
        val id = (runBlocking { ApiKlient.utworzZgloszenie(ctx, "Widżet pusty", "blad", "Nic nie pokazuje") } as Wynik.Ok).dane
        zaloguj()
        return id
    }

    /** Wpisy wątku: [nagłówek, treść, (koszt)] każdej karty. */
    private fun wpisy(b: ActivityZgloszenieSzczegolyBinding) = (0 until b.kontenerWpisy.childCount).map { i ->
        val karta = (b.kontenerWpisy.getChildAt(i) as ViewGroup).getChildAt(0) as ViewGroup
        (0 until karta.childCount).map { (karta.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun r1TypZgloszeniaTrafiaNaSerwer() {
        zaloguj()
        val (a, b) = noweZgloszenie()
        b.btnTypPropozycja.performClick()
        assertEquals(0xFFFFFFFF.toInt(), b.btnTypPropozycja.currentTextColor)
        b.eTytul.setText("Ciemny motyw"); b.eTresc.setText("Prosiłbym")
        b.btnWyslij.performClick()
        czekaj("zapis") { a.isFinishing }
        // The report list must hold exactly one report, and its type must be propozycja.
        assertEquals("propozycja", (runBlocking { pobierzZgloszenia(ctx) } as Wynik.Ok).dane.lista.single().typ)
    }

    @Test
    fun r2WyslanieZgloszeniaOtwieraJegoSzczegoly() {
        zaloguj("ola", "tajne2")
        val (a, b) = noweZgloszenie()
        b.btnWyslij.performClick()
        // An empty title is rejected with a prompt in the message view, and the screen stays open.
        assertEquals("Wpisz krótki tytuł", b.komunikat.text.toString())
        b.eTytul.setText("Nie działa"); b.eTresc.setText("Widżet pusty")
        b.btnWyslij.performClick()
        czekaj("przejście do szczegółów") { a.isFinishing }
        // The toast confirms both the sending and the notification.
        assertEquals("Wysłano. Jan dostał powiadomienie.", ShadowToast.getTextOfLatestToast())
        val i = shadowOf(a).nextStartedActivity
        assertEquals(ZgloszenieSzczegolyActivity::class.java.name, i.component?.className)
        val s = szczegoly(i.getIntExtra("id", 0))
        assertEquals("Nie działa", s.tytul.text.toString())
        assertEquals("Widżet pusty", wpisy(s).single()[1])
    }

    @Test
    fun r3WatekZgloszeniaDlaAutora() {
        val id = zgloszenieOli()
        zaloguj("ola", "tajne2")
        val b = szczegoly(id)
        assertTrue(b.meta.text.startsWith("Błąd · Od: Ola · Utworzono "))
        assertEquals("Nowe", b.status.text.toString())
        // The author sees neither the status section nor the AI checkbox.
        assertEquals(View.GONE, b.sekcjaStatus.visibility)
        assertEquals(View.GONE, b.cbJakoAi.visibility)
        assertEquals("Nic nie pokazuje", wpisy(b).single()[1])
    }

    @Test
    fun r4ZmianaStatusuPrzezAdmina() {
        val b = szczegoly(zgloszenieOli())
        assertEquals(View.VISIBLE, b.sekcjaStatus.visibility)
        b.btnStatusRozwiazane.performClick()
        czekaj("nowy status") { b.status.text.toString() == "Rozwiązane" }
        assertEquals("Status zmieniony.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun r5OdpowiedzAdminaJakoAiZKosztem() {
        val b = szczegoly(zgloszenieOli())
        // The default login sees a reply box labelled for its own answer.
        assertEquals("Twoja odpowiedź:", b.etykietaWpis.text.toString())
        b.eWpis.setText("Naprawione w 0.1.79")
        b.cbJakoAi.isChecked = true
        b.btnDodajWpis.performClick()
        // A second card appears once the reply is stored next to the original description.
        czekaj("wpis AI") { b.kontenerWpisy.childCount == 2 }
        val ai = wpisy(b)[1]
        assertTrue(ai[0].startsWith("AI · "))
        assertEquals("Naprawione w 0.1.79", ai[1])
        // The cost line is matched by pattern because its amount and token counts vary. Either
        // decimal separator is accepted, with exactly four decimals, and the actual text is passed
        // as the failure message.
        assertTrue(ai[2], ai[2].matches(Regex("""Koszt: \d+[.,]\d{4} zł \(\d+ in / \d+ out, stub-ai\)""")))
    }

    @Test
    fun bezSieciProfilIZgloszeniePokazujaBlad() {
        val id = zgloszenieOli()
        serwer.stop()
        // With no connection, the profile screen stays open and shows the error in its message
        // view.
        assertEquals("Blad: Brak połączenia", profil().second.komunikat.text.toString())
        val i = Intent(ctx, ZgloszenieSzczegolyActivity::class.java).putExtra("id", id)
        val a = Robolectric.buildActivity(ZgloszenieSzczegolyActivity::class.java, i).setup().get()
        // The detail screen instead closes itself and reports the error as a toast.
        czekaj("zamknięcie") { a.isFinishing }
        assertEquals("Błąd: Brak połączenia", ShadowToast.getTextOfLatestToast())
    }
}
