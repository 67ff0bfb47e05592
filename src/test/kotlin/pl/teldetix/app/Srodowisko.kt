package pl.teldetix.app

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import pl.teldetix.app.stubs.SerwerZastepczy
import pl.teldetix.app.stubs.Uzytkownik

/** Wspólna baza testów: serwer zastępczy na loopbacku, Konfig.serwisUrl na niego, WorkManager testowy. */
abstract class Srodowisko {
    /**
     * Reassigned on every startSerwera call, so a test that calls startSerwera again mid-test
     * works against a new server object.
     */
    lateinit var serwer: SerwerZastepczy
    val ctx: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startSerwera() {
        // Only jan is admin; the passwords here are the defaults that zaloguj uses.
        serwer = SerwerZastepczy(listOf(
            Uzytkownik(1, "jan", "tajne1", "Jan", "jan@example.com", admin = true),
            Uzytkownik(2, "ola", "tajne2", "Ola", "ola@example.com")
        ))
        // The address comes from start(), so the server must be running before the app client is
        // pointed at it.
        Konfig.serwisUrl = serwer.start()
        // Done after the address is set, so that code under test asking WorkManager for an
        // instance gets the test one.
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx)
    }

    @After
    fun stopSerwera() = serwer.stop()

    /** Loguje przez klienta aplikacji, jak ekran logowania. */
    fun zaloguj(login: String = "jan", haslo: String = "tajne1") {
        // The login call suspends, so runBlocking holds the test thread until it returns.
        val r = kotlinx.coroutines.runBlocking { ApiKlient.zalogujHaslem(login, haslo, ctx) }
        // A failed login throws IllegalStateException carrying the result text, which aborts the
        // test before anything that needs a session.
        check(r is Wynik.Ok) { "logowanie: $r" }
    }

    /** Obraca główną pętlę, aż warunek się spełni (sieć idzie na osobnych wątkach). */
    fun czekaj(opis: String = "warunek", warunek: () -> Boolean) {
        // A ten-second deadline from the first call.
        val koniec = System.currentTimeMillis() + 10_000
        while (true) {
            // Runs the tasks waiting on the main looper, so callbacks posted from network threads
            // are delivered before the condition is tested.
            shadowOf(Looper.getMainLooper()).idle()
            if (warunek()) return
            // The deadline is checked only after a failed condition, so a condition that already
            // holds always returns, even when the deadline has passed.
            check(System.currentTimeMillis() < koniec) { "Nie doczekano się: $opis" }
            Thread.sleep(20)
        }
    }

    /** Tytuły wierszy listy wydarzeń, tak jak je widać. */
    fun tytuly(rv: androidx.recyclerview.widget.RecyclerView): List<String> {
        // Without a measure and layout pass the RecyclerView has no child views. Only rows that
        // fit in the 1080 by 4000 pixel area are counted, and a row without an R.id.tytul TextView
        // is dropped by mapNotNull.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<android.widget.TextView>(R.id.tytul)?.text?.toString() }
    }

    /** Start zalogowanego: listę wczytuje onCreate i jeszcze raz onResume po ustawieniach z serwera. */
    fun ekranStartu(): MainActivity = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup().get().also { a ->
        czekaj("oba wczytania") { !a.binding.swipe.isRefreshing && serwer.zapytania.count { it == "GET /api/wydarzenia" } >= 2 }
    }

    /**
     * ISO date text relative to today. For example, with today as 2024-05-10, dzis(2) gives
     * "2024-05-12", the form the server fields are compared against.
     */
    fun dzis(dni: Long = 0): String = java.time.LocalDate.now().plusDays(dni).toString()
}
