/*
 * Tests password login in two layers against the test server: ApiKlient.zalogujHaslem directly,
 * then LoginActivity through its bound views. A wrong password yields the server's message as
 * Wynik.Blad and stores no session. The right one stores the cookie returned in Wynik.Ok, together
 * with the name and user id, after which the login screen opens MainActivity and finishes. An
 * existing session makes the login screen skip straight to the start screen, and the e-mail link
 * request shows the server's reply as a toast.
 */
package pl.teldetix.app

import android.content.Intent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pl.teldetix.app.databinding.ActivityLoginBinding

@RunWith(RobolectricTestRunner::class)
class LogowanieTest : Srodowisko() {

    @Test
    fun logowanieHaslemZapisujeSesjeAZleHasloDajeKomunikatSerwera() = runBlocking {
        val zle = ApiKlient.zalogujHaslem("jan", "zle", ctx)
        assertEquals(Wynik.Blad("Nieprawidłowy login lub hasło"), zle)
        assertTrue(!Sesja.czyZalogowany(ctx))

        val r = ApiKlient.zalogujHaslem("jan", "tajne1", ctx)
        assertTrue(r is Wynik.Ok)
        assertEquals((r as Wynik.Ok).dane, Sesja.cookie(ctx))
        assertEquals("Jan", Sesja.imie(ctx))
        assertEquals(1, Sesja.userId(ctx))
    }

    private fun ekranLogowania() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Rebinds the layout from the content view's first child to reach the login screen's views.
     */
    private fun LoginActivity.widoki() = ActivityLoginBinding.bind(findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0))

    @Test
    fun l1IstniejacaSesjaOmijaLogowanie() {
        zaloguj()
        val a = ekranLogowania()
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun l2LogowanieZEkranuOtwieraStartAZleHasloPokazujeKomunikat() {
        val a = ekranLogowania()
        val b = a.widoki()
        b.eLogin.setText("jan"); b.eHaslo.setText("zle")
        b.btnZaloguj.performClick()
        // The button being enabled again is the signal used here that the failed request has
        // finished and its toast is shown.
        czekaj("komunikat błędu") { b.btnZaloguj.isEnabled }
        assertEquals("Nieprawidłowy login lub hasło", ShadowToast.getTextOfLatestToast())
        // A failed login starts no other screen.
        assertNull(shadowOf(a).nextStartedActivity)

        b.eHaslo.setText("tajne1")
        b.btnZaloguj.performClick()
        czekaj("przejście na Start") { a.isFinishing }
        val start: Intent = shadowOf(a).nextStartedActivity
        assertEquals(MainActivity::class.java.name, start.component?.className)
        assertTrue(Sesja.czyZalogowany(ctx))
    }

    @Test
    fun l3ProsbaOLinkPokazujeOdpowiedzSerwera() {
        val b = ekranLogowania().widoki()
        b.eLogin.setText("ola@example.com")
        b.btnLink.performClick()
        // Waits for any toast, then checks that it carries the server's reply with the entered
        // address.
        czekaj("odpowiedź serwera") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Link do logowania wysłany na ola@example.com", ShadowToast.getTextOfLatestToast())
    }
}
