/*
 * Covers work that runs outside the screens: draining the offline queue through SyncWorker, the
 * update-check worker, push token registration and notifications, the manual version check with
 * APK download, the cached list when offline, and snooze presets. Workers are built with
 * TestListenableWorkerBuilder and their doWork is called directly, so no scheduling is involved.
 * Operations are added to KolejkaOffline first, and the tests then check the worker's result, the
 * queue size and the server data. Some steps run a worker on Dispatchers.IO inside
 * synchronized(serwer) and then cancel it or change the server address once a request has been
 * recorded.
 */
package pl.teldetix.app

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pl.teldetix.app.stubs.SerwerZastepczy
import pl.teldetix.app.stubs.tekst
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class TloTest : Srodowisko() {

    /**
     * Blocks the test thread until doWork returns its Result.
     */
    private fun synchronizuj(): ListenableWorker.Result = runBlocking { praca() }

    private suspend fun praca() = TestListenableWorkerBuilder<SyncWorker>(ctx).build().doWork()

    /**
     * czas defaults to now; tests pass 1 and 2 where the order of operations matters.
     */
    private fun wKolejce(typ: String, parametry: String, czas: Long = System.currentTimeMillis()) =
        KolejkaOffline.dodaj(ctx, OperacjaOffline(typ = typ, parametry = parametry, czas = czas))

    @Test
    fun b1KolejkaOfflineDochodziNaSerwerPoKolei() {
        val id = serwer.dodajWydarzenie("jan", "Stare")
        zaloguj()
        wKolejce("dodaj", """{"tekst":"Kupić mleko","widocznosc":"prywatne"}""", 1)
        // The edit is queued after the add, and one run must send both and leave the queue empty.
        wKolejce("edytuj", """{"id":$id,"tytul":"Nowe","data_start":"${dzis(2)}","typ_powtarzalnosci_id":1}""", 2)
        assertEquals(ListenableWorker.Result.success(), synchronizuj())
        assertEquals(0, KolejkaOffline.ileOczekuje(ctx))
        // Titles are stored as JSON values, so toString keeps the quotes and trim removes them.
        val tytuly = serwer.wydarzenia("jan").map { it["tytul"].toString().trim('"') }
        assertEquals(setOf("Nowe", "Kupić mleko"), tytuly.toSet())
    }

    @Test
    fun b1RegulyKolejki() {
        val id = serwer.dodajWydarzenie("jan", "Odłożyć")
        zaloguj()
        // Nieaktualne odłożenie (ponad 30 min po terminie) jest pomijane, błąd serwera porzuca operację.
        val dawno = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(System.currentTimeMillis() - 3_600_000)
        // The time is one hour (3,600,000 ms) in the past. The delete that follows targets id
        // 9999, an event that was never created.
        wKolejce("snooze", """{"id":$id,"do_iso":"$dawno"}""", 1)
        wKolejce("usun", """{"id":9999}""", 2)
        assertEquals(ListenableWorker.Result.success(), synchronizuj())
        assertEquals(0, KolejkaOffline.ileOczekuje(ctx))
        // data_start is still JSON null, so the stale snooze was never applied.
        assertEquals(kotlinx.serialization.json.JsonNull, serwer.wydarzenie(id)!!["data_start"])

        // Praca zatrzymana w trakcie wywołania: operacja zostaje w kolejce.
        wKolejce("usun", """{"id":$id}""")
        // Cancels the job once the DELETE is recorded, then joins it, so the queue is checked only
        // after the cancellation has fully finished.
        val zatrzymana = synchronized(serwer) {
            CoroutineScope(Dispatchers.IO).launch { praca() }.also { zadanie ->
                czekaj("usunięcie w drodze") { "DELETE /api/wydarzenia/$id" in serwer.zapytania }
                zadanie.cancel()
            }
        }
        runBlocking { zatrzymana.join() }
        assertEquals(1, KolejkaOffline.ileOczekuje(ctx))
        // Drains the remaining delete so that the next step starts with an empty queue.
        synchronizuj()

        // Dodanie przeszło, przypomnienie padło bez sieci: ponowienie nie dodaje drugi raz.
        wKolejce("dodajBezTerminuPrzypomnienie", """{"tytul":"Piekarnik","data_alarmu":"${dzis(1)}","godzina_alarmu":"08:00"}""")
        val adres = Konfig.serwisUrl
        val przerwana = synchronized(serwer) {
            CoroutineScope(Dispatchers.IO).async { praca() }.also {
                czekaj("dodanie w drodze") { "POST /api/wydarzenia" in serwer.zapytania }
                // The address now points to a server that was started and stopped at once, so the
                // later calls in this run fail and the worker returns retry.
                Konfig.serwisUrl = SerwerZastepczy(emptyList()).run { start().also { stop() } }
            }
        }
        assertEquals(ListenableWorker.Result.retry(), runBlocking { przerwana.await() })
        Konfig.serwisUrl = adres
        // After the real address is restored, a rerun must succeed without creating the event a
        // second time.
        assertEquals(ListenableWorker.Result.success(), synchronizuj())
        assertEquals(listOf("Piekarnik"), serwer.wydarzenia("jan").map { it.tekst("tytul") }.filter { it == "Piekarnik" })
        assertEquals(0, KolejkaOffline.ileOczekuje(ctx))

        // Brak sieci: ponowienie, operacja zostaje; sesja odrzucona (401): czyszczenie sesji i ponowienie.
        wKolejce("usun", """{"id":$id}""")
        serwer.stop()
        assertEquals(ListenableWorker.Result.retry(), synchronizuj())
        assertEquals(1, KolejkaOffline.ileOczekuje(ctx))
        // Starts a new server with fresh data and a new address, so the user has to log in again.
        startSerwera()
        zaloguj()
        // Replaces the stored session token with one the server does not know.
        Sesja.zapisz(ctx, "niewazna", "jan")
        assertEquals(ListenableWorker.Result.retry(), synchronizuj())
        assertTrue(!Sesja.czyZalogowany(ctx))
        assertEquals(1, KolejkaOffline.ileOczekuje(ctx))
    }

    @Test
    fun b2UpdateWorkerPowiadamiaONowejWersji() {
        UpdateWorker.zaplanujCyklicznie(ctx)
        // Scheduling registers exactly one piece of unique work under that name.
        assertEquals(1, WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("hmm_update_cykl").get().size)
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // With the server's default version, a run posts no notification.
        runBlocking { TestListenableWorkerBuilder<UpdateWorker>(ctx).build().doWork() }
        assertTrue(shadowOf(nm).allNotifications.isEmpty())
        // After the server reports a higher version, the next run posts exactly one notification
        // whose title is the update name followed by the version name.
        serwer.wersjaKod = 79; serwer.wersjaNazwa = "0.1.79"
        runBlocking { TestListenableWorkerBuilder<UpdateWorker>(ctx).build().doWork() }
        val n = shadowOf(nm).allNotifications.single()
        assertEquals("${ctx.getString(R.string.update_nazwa)} 0.1.79", shadowOf(n).contentTitle)
    }

    @Test
    fun b3B4PushRejestrujeTokenIPokazujePowiadomienie() {
        zaloguj()
        val usluga = Robolectric.buildService(HmmFirebaseService::class.java).create().get()
        usluga.onNewToken("token-123")
        // The new token is sent for the logged-in user, and the server lists it as jan's only
        // device.
        czekaj("token na serwerze") { serwer.urzadzenia("jan") == listOf("token-123") }

        usluga.onMessageReceived(RemoteMessage.Builder("x").setData(mapOf("tytul" to "Ola zaprasza", "typ" to "zaproszenie")).build())
        usluga.onMessageReceived(RemoteMessage.Builder("x").setData(mapOf("tresc" to "Za 15 min: dentysta")).build())
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val zaproszenie = shadowOf(nm).allNotifications.single { shadowOf(it).contentTitle == "Ola zaprasza" }
        // Compared by identity, so the other notification is the reminder.
        val przypomnienie = shadowOf(nm).allNotifications.single { it !== zaproszenie }
        assertEquals(UstawieniaActivity::class.java.name, shadowOf(zaproszenie.contentIntent).savedIntent.component?.className)
        assertEquals("Za 15 min: dentysta", shadowOf(przypomnienie).contentText)
        assertEquals(MainActivity::class.java.name, shadowOf(przypomnienie.contentIntent).savedIntent.component?.className)
        assertEquals("hmm_push", przypomnienie.channelId)
    }

    @Test
    fun b5B6ReczneSprawdzenieWersjiIPobranieApk() {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val wersja = a.findViewById<android.widget.TextView>(R.id.btn_wersja)
        wersja.performClick()
        // The toast text stays null until a toast is shown.
        czekaj("komunikat o wersji") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Posiadasz najnowszą wersję aplikacji.", ShadowToast.getTextOfLatestToast())

        serwer.wersjaKod = 80; serwer.wersjaNazwa = "0.1.80"
        wersja.performClick()
        czekaj("pasek nowej wersji") { szukajPaska(a) != null }
        val przycisk = szukajPaska(a)!!
        przycisk.performClick()
        val dm = ctx.getSystemService(Context.DOWNLOAD_SERVICE) as android.app.DownloadManager
        // Looks for the queued request among download ids 0 to 3; first throws if none is found.
        val idPobrania = (0L..3L).first { shadowOf(dm).getRequest(it) != null }
        val zadanie = shadowOf(shadowOf(dm).getRequest(idPobrania))
        assertEquals("${Konfig.serwisUrl}/pobierz/app.apk", zadanie.uri.toString())
        // Po zakończeniu pobierania otwiera się instalator.
        zadanie.status = android.app.DownloadManager.STATUS_SUCCESSFUL
        ctx.sendBroadcast(Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, idPobrania))
        czekaj("instalator") { shadowOf(a).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", shadowOf(a).nextStartedActivity.type)
    }

    /** Przycisk "Pobierz" paska z informacją o nowej wersji. */
    private fun szukajPaska(a: android.app.Activity): android.widget.Button? {
        // A depth-first search from the decor view that returns the first Button whose text is
        // "Pobierz".
        fun idz(v: android.view.View): android.widget.Button? = when {
            v is android.widget.Button && v.text == "Pobierz" -> v
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { idz(v.getChildAt(it)) }
            else -> null
        }
        return idz(a.window.decorView)
    }

    @Test
    fun b7BezSieciListaZPamieci() {
        serwer.dodajWydarzenie("jan", "Zapamiętane")
        zaloguj()
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The title is shown with a lock mark in front of it.
        czekaj("lista z serwera") { tytuly(a.binding.lista) == listOf("🔒 Zapamiętane") }
        serwer.stop()
        val b = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The second screen is built after the server has stopped, so it has to show the list the
        // first screen loaded.
        czekaj("lista z pamięci") { tytuly(b.binding.lista) == listOf("🔒 Zapamiętane") }
    }

    @Test
    fun b8PresetyOdlozeniaDomyslneIZapisane() {
        // The five default presets are returned while nothing has been saved.
        assertEquals(listOf("Za 15 minut", "Za 1 godzinę", "Za 2 godziny", "Jutro o 09:00", "Jutro o 15:00"),
            SnoozeManager.pobierz(ctx).map { it.nazwa })
        val moje = listOf(SnoozePreset(SnoozeManager.noweId(), "Za 5 minut", "minuty", 5))
        SnoozeManager.zapisz(ctx, moje)
        // Once a list is saved, pobierz returns exactly that list in place of the defaults.
        assertEquals(moje, SnoozeManager.pobierz(ctx))
    }
}
