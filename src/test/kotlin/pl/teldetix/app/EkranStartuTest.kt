/*
 * Covers the start screen's first two behaviours in Robolectric. Without a session, MainActivity
 * hands off to login and finishes. Once logged in, each tab filters the user's own events by date,
 * and another user's events never appear.
 */
package pl.teldetix.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EkranStartuTest : Srodowisko() {

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun m1BezSesjiStartOdsylaDoLogowania() {
        val a = start()
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun m3ZakladkiPokazujaWydarzeniaSwojegoWidoku() {
        serwer.dodajWydarzenie("jan", "Dzisiejsze", dataStart = dzis())
        serwer.dodajWydarzenie("jan", "Za trzy dni", dataStart = dzis(3))
        serwer.dodajWydarzenie("jan", "Bez terminu")
        serwer.dodajWydarzenie("ola", "Cudze")
        zaloguj()
        val a = ekranStartu()
        // The default view lists every own event, undated ones included, in the order shown.
        assertEquals(listOf("🔒 Dzisiejsze", "🔒 Za trzy dni", "🔒 Bez terminu"), tytuly(a.binding.lista))

        a.binding.tabDzis.performClick()
        czekaj("lista na dziś") { tytuly(a.binding.lista) == listOf("🔒 Dzisiejsze") }
        a.binding.tabTydzien.performClick()
        // The week tab keeps the event three days ahead but still drops the undated one.
        czekaj("lista tygodnia") { tytuly(a.binding.lista) == listOf("🔒 Dzisiejsze", "🔒 Za trzy dni") }
    }
}
