/*
 * Runs the app end to end under Robolectric against a SerwerZastepczy instance seeded with two
 * users and four events. It logs in with credentials from system properties and prints the text of
 * each screen it reaches. Control passes from the login screen to the activity it starts, then
 * through each tab of the main screen, and optionally through the add screen and the screen that
 * follows it. Every step is followed by czekaj, which pumps the main looper until a condition
 * holds or time runs out, so network results arrive before anything is printed. The server is
 * stopped in finally on every path.
 */
package pl.teldetix.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pl.teldetix.app.stubs.SerwerZastepczy
import pl.teldetix.app.stubs.Uzytkownik

/**
 * Start aplikacji w Robolectric (urządzenie) przeciw serwerowi zastępczemu na loopbacku:
 * ekran logowania, wpisany login i hasło z -Dlogin / -Dhaslo, przycisk "Zaloguj",
 * potem wypisuje to, co pokazuje każdy kolejny ekran. Uruchamia go README, nie testy.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val serwer = SerwerZastepczy(listOf(
            Uzytkownik(1, "jan", "tajne1", "Jan", "jan@example.com", admin = true),
            Uzytkownik(2, "ola", "tajne2", "Ola", "ola@example.com")
        ))
        // The value that start returns is stored before any activity is built, so every screen
        // created below reads it from its first request.
        Konfig.serwisUrl = serwer.start()
        // Dates come from dzis relative to the run day, so the today and tomorrow tabs always have
        // content; one event has no dataStart at all.
        serwer.dodajWydarzenie("jan", "Zadzwonić do mamy", dataStart = dzis(), godzinaStart = "18:00")
        serwer.dodajWydarzenie("jan", "Oddać książkę do biblioteki", dataStart = dzis(1))
        serwer.dodajWydarzenie("jan", "Przegląd auta", opis = "Warsztat na Polnej")
        serwer.dodajWydarzenie("ola", "Kupić kwiaty", dataStart = dzis())
        // Na urządzeniu robi to dostawca startowy WorkManagera.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        try {
            // setup drives the activity through create, start and resume, so the login layout and
            // its listeners exist before the fields are filled.
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            // EditTexts are taken in view-tree order from the decor view, so the first is treated
            // as the login field and the second as the password field; fewer than two throws
            // IndexOutOfBoundsException.
            val pola = wszystkie(login.window.decorView).filterIsInstance<EditText>()
            // Both properties default to empty, so without -Dlogin and -Dhaslo the click goes
            // ahead with blank fields.
            pola[0].setText(System.getProperty("login", ""))
            pola[1].setText(System.getProperty("haslo", ""))
            login.findViewById<View>(R.id.btn_zaloguj).performClick()
            // The login screen finishes on success and shows a toast on failure; czekaj stops at
            // whichever comes first, or after its 10 s default.
            czekaj { login.isFinishing || ShadowToast.getTextOfLatestToast() != null }
            // If the screen is still open, login failed. Its screen and the toast text are printed
            // and the run ends, and finally still stops the server.
            if (!login.isFinishing) {
                wypisz(login)
                println("Komunikat: ${ShadowToast.getTextOfLatestToast()}")
                return
            }
            // The intent that the login screen started is replayed through otworz; the cast throws
            // if it does not target MainActivity.
            val start = otworz(shadowOf(login).nextStartedActivity) as MainActivity
            wypisz(start)
            // Zakładki: każda pokazuje swoją listę z serwera.
            for ((id, nazwa) in listOf(R.id.tab_dzis to "Dziś", R.id.tab_tydzien to "Tydzień",
                    R.id.tab_wszystkie to "Wszystkie", R.id.tab_archiwum to "Archiwum", R.id.tab_aktywne to "Aktywne")) {
                start.findViewById<View>(id).performClick()
                // A condition that is always false makes czekaj pump the looper for the full 1.5
                // s, which gives the tab's request time to finish.
                czekaj(1500) { false }
                println("--- Zakładka $nazwa")
                wypiszListe(start.findViewById(R.id.lista))
            }
            // -Ddodaj="tekst": dodanie z wolnego tekstu, potem szczegóły i lista.
            val tekst = System.getProperty("dodaj", "")
            if (tekst.isNotBlank()) {
                start.findViewById<View>(R.id.btn_dodaj).performClick()
                // Robolectric only records started intents, so each next screen is opened
                // explicitly from the intent its predecessor started.
                val dodaj = otworz(shadowOf(start).nextStartedActivity)
                dodaj.findViewById<EditText>(R.id.e_tekst).setText(tekst)
                dodaj.findViewById<View>(R.id.btn_zapisz).performClick()
                czekaj { dodaj.isFinishing }
                wypisz(otworz(shadowOf(dodaj).nextStartedActivity))
                start.findViewById<View>(R.id.tab_wszystkie).performClick()
                czekaj(1500) { false }
                println("--- Zakładka Wszystkie")
                wypiszListe(start.findViewById(R.id.lista))
            }
        } finally {
            serwer.stop()
        }
    }

    /** Uruchamia ekran z intencji, czeka na dane z sieci. */
    private fun otworz(intent: android.content.Intent): Activity {
        // The class is resolved by name from the intent's component; an intent without a component
        // throws at the !!.
        val klasa = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(klasa, intent).setup().get().also { czekaj(1500) { false } }
    }

    /**
     * dni shifts the date from today, and LocalDate.toString gives yyyy-MM-dd; dzis(-1) would give
     * yesterday.
     */
    private fun dzis(dni: Int = 0): String = java.time.LocalDate.now().plusDays(dni.toLong()).toString()

    /**
     * Waits on wall-clock time. Each round drains queued main-looper work, checks warunek, then
     * sleeps 20 ms so background threads can post results. On timeout it returns silently, so
     * callers check the state themselves afterwards.
     */
    private fun czekaj(ms: Long = 10_000, warunek: () -> Boolean) {
        val koniec = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < koniec) {
            shadowOf(Looper.getMainLooper()).idle()
            if (warunek()) return
            Thread.sleep(20)
        }
    }

    /**
     * Pre-order depth-first list of a view and all its descendants, each parent before its
     * children.
     */
    private fun wszystkie(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { wszystkie(v.getChildAt(it)) } else emptyList()

    /** Każdy wiersz listy, także poza ekranem. */
    private fun wypiszListe(v: RecyclerView) {
        val ad = v.adapter ?: return
        for (i in 0 until ad.itemCount) {
            // A fresh holder is created and bound for every position, so rows the RecyclerView has
            // not laid out are read too; the holder is never attached to the list.
            val vh = ad.createViewHolder(v, ad.getItemViewType(i))
            ad.bindViewHolder(vh, i)
            // A text counts only if every view from it up to the row is VISIBLE, so hidden badges
            // are skipped.
            val teksty = wszystkie(vh.itemView).filter { it is TextView && widocznyW(it, vh.itemView) }
                .map { (it as TextView).text.toString().trim() }.filter { it.isNotEmpty() }
            if (teksty.isNotEmpty()) println("  - " + teksty.joinToString(" | "))
        }
    }

    /**
     * Walks up the parents until it reaches the row; a chain that runs out of View parents first
     * counts as visible.
     */
    private fun widocznyW(v: View, wiersz: View): Boolean = v.visibility == View.VISIBLE &&
        (v === wiersz || (v.parent as? View)?.let { widocznyW(it, wiersz) } ?: true)

    /** Teksty ekranu po kolei; wiersze list jako "  - ...". */
    private fun wypisz(a: Activity) {
        println("=== Ekran: ${a.javaClass.simpleName}")
        fun idz(v: View) {
            // A hidden view hides its whole subtree, so the walk stops here.
            if (v.visibility != View.VISIBLE) return
            // RecyclerView and EditText are checked before the broader ViewGroup and TextView
            // cases because they are subclasses of those. An empty EditText prints its hint in
            // brackets.
            when {
                v is RecyclerView -> wypiszListe(v)
                v is EditText -> println("[${v.text.ifEmpty { v.hint ?: "" }}]")
                v is TextView -> v.text.toString().trim().takeIf { it.isNotEmpty() }?.let { println(it) }
                v is ViewGroup -> for (i in 0 until v.childCount) idz(v.getChildAt(i))
            }
        }
        idz(a.window.decorView)
    }
}
