/*
 * Exercises ChatActivity under Robolectric, one test per chat behaviour. Most tests log in and
 * open the screen with czatJana, which waits until the team room has loaded an expected number of
 * messages. They then act through the activity's binding and use czekaj to wait until the visible
 * rows or the server's recorded state match. Rows are read by forcing a measure and layout of each
 * RecyclerView, dialogs through the latest ShadowDialog, and toasts through ShadowToast. Periodic
 * behaviour is driven by advancing the main looper clock instead of waiting in real time.
 */
package pl.teldetix.app

import android.app.Activity
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.google.firebase.messaging.RemoteMessage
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
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatTest : Srodowisko() {

    /**
     * With a null intent Robolectric supplies a default launch intent; the tests pass share and
     * notification intents through i.
     */
    private fun chat(i: Intent? = null) = Robolectric.buildActivity(ChatActivity::class.java, i).setup()

    /** Czat jana otwarty na pokoju zespołu, po wczytaniu wiadomości. */
    private fun czatJana(ile: Int = 0): ChatActivity {
        zaloguj()
        val a = chat().get()
        // Both conditions must hold: the empty-state text shows the room request has finished even
        // when ile is 0, and the row count keeps the helper from returning before messages arrive.
        // With ile 1 it waits for exactly one row.
        czekaj("pokój zespołu") { a.binding.txtPusto.text.startsWith("Brak wiadomosci") && a.tresci().size == ile }
        return a
    }

    private fun RecyclerView.wiersze(): List<View> {
        // Robolectric does not lay views out by itself, so the list is measured and laid out into
        // a 1080 by 4000 box. Only the children the layout manager attached within that height are
        // returned, so rows below it are not seen.
        measure(0, 0); layout(0, 0, 1080, 4000)
        return layoutManager!!.let { lm -> (0 until lm.childCount).map { lm.getChildAt(it)!! } }
    }

    private fun View.tekst(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Each row maps to the text of its R.id.tresc view, in on-screen order.
     */
    private fun ChatActivity.tresci() = binding.listaWiadomosci.wiersze().map { it.tekst(R.id.tresc) }
    private fun ChatActivity.pokoje() = binding.listaPokoi.wiersze().map { it.tekst(R.id.nazwa) }
    private fun ChatActivity.wiersz(i: Int) = binding.listaWiadomosci.wiersze()[i]

    private fun ChatActivity.napiszIWyslij(tekst: String, ile: Int) {
        binding.eWiadomosc.setText(tekst)
        binding.btnWyslij.performClick()
        czekaj("wysłana wiadomość") { tresci().size == ile }
    }

    /**
     * Takes the most recent dialog; the cast throws if that dialog is not an AppCompat
     * AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * performItemClick with a null view still calls the list's item click listener for position i,
     * as a tap on that entry would.
     */
    private fun wybierz(i: Int) = dialog().listView.performItemClick(null, i, 0)

    /**
     * Depth-first search that returns this view if it is a GridLayout, otherwise the first
     * GridLayout among its descendants, or null.
     */
    private fun View.siatka(): GridLayout? = this as? GridLayout
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).siatka() } }
    /**
     * The emoji picker cells are the grid's children in order, each cast to TextView.
     */
    private fun emotikony() = dialog().window!!.decorView.siatka()!!.let { g -> (0 until g.childCount).map { g.getChildAt(it) as TextView } }

    /**
     * Each call rewrites notatka.txt in the cache dir. The default content is 5 bytes, which c13
     * expects in the size label.
     */
    private fun plik(tresc: String = "hello"): Uri = Uri.fromFile(File(ctx.cacheDir, "notatka.txt").apply { writeText(tresc) })

    private fun pokojPrywatnyZOla(): String {
        // Calls the API directly for user id 2 and takes the room slug from the Ok result; any
        // other Wynik fails the cast.
        val r = runBlocking { ApiKlient.utworzChatPrywatny(ctx, 2) }
        return (r as Wynik.Ok).dane.slug
    }

    @Test
    fun c1BezSesjiCzatOdsylaDoLogowania() {
        val a = chat().get()
        // Without a session the screen starts the login activity and finishes itself.
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun c2StartWczytujePokojeIOtwieraPierwszy() {
        serwer.dodajWiadomoscChatu("ola", "Cześć zespole")
        val a = czatJana(1)
        assertEquals(listOf("Zespół"), a.pokoje())
        assertEquals("💬 Zespół - Czat całego zespołu", a.binding.podtytul.text.toString())
        assertEquals(listOf("Cześć zespole"), a.tresci())
        // The meta line begins with the author's display name and " - "; take(6) drops the rest,
        // whose content varies.
        assertEquals("Ola - ", a.wiersz(0).tekst(R.id.meta).take(6))
        assertEquals(View.VISIBLE, a.wiersz(0).findViewById<View>(R.id.btn_reakcja).visibility)
    }

    @Test
    fun c3WyborPokojuPokazujeJegoWiadomosci() {
        zaloguj()
        serwer.dodajWiadomoscChatu("ola", "Tylko do Jana", pokojPrywatnyZOla())
        serwer.dodajWiadomoscChatu("ola", "Do wszystkich")
        val a = chat().get()
        // The team room opens first, so only its message shows while both rooms are listed in this
        // order.
        czekaj("dwa pokoje") { a.pokoje() == listOf("Zespół", "Ola") && a.tresci() == listOf("Do wszystkich") }
        a.binding.listaPokoi.wiersze()[1].performClick()
        czekaj("pokój prywatny") { a.tresci() == listOf("Tylko do Jana") }
        assertEquals("💬 Ola - Rozmowa prywatna", a.binding.podtytul.text.toString())
    }

    @Test
    fun c4CoPiecSekundDochodzaNoweWiadomosci() {
        val a = czatJana()
        assertEquals("Brak wiadomosci w tej rozmowie.", a.binding.txtPusto.text.toString())
        serwer.dodajWiadomoscChatu("ola", "Nowa")
        // idleFor advances the looper clock by five seconds, so the periodic refresh runs without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        czekaj("nowa wiadomość") { a.tresci() == listOf("Nowa") }
        serwer.dodajWiadomoscChatu("ola", "Kolejna")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // The second poll must add only the newer message and must not repeat the one already
        // shown.
        czekaj("tylko nowsza dochodzi") { a.tresci() == listOf("Nowa", "Kolejna") }
    }

    @Test
    fun c5WyslanieWiadomosci() {
        val a = czatJana()
        // With neither text nor attachment the send button stays disabled; c6 shows that an
        // attachment alone enables it.
        assertFalse(a.binding.btnWyslij.isEnabled)
        // The spaces around the text are trimmed before sending, and the field is cleared after
        // success.
        a.napiszIWyslij("  Dzień dobry  ", 1)
        assertEquals(listOf("Dzień dobry"), serwer.wiadomosciChatu())
        assertEquals("", a.binding.eWiadomosc.text.toString())
        assertFalse(a.binding.btnWyslij.isEnabled)
    }

    @Test
    fun c4c5BrakPolaczeniaPokazujeBladINieBlokujeWysylania() {
        val a = czatJana()
        serwer.stop()
        a.binding.eWiadomosc.setText("Halo")
        a.binding.btnWyslij.performClick()
        // With the server stopped, the send request fails and the button is enabled again.
        czekaj("przycisk znów aktywny") { a.binding.btnWyslij.isEnabled }
        assertEquals("Blad: brak polaczenia z serwerem", ShadowToast.getTextOfLatestToast())
        // The typed text stays in the field so it can be sent again.
        assertEquals("Halo", a.binding.eWiadomosc.text.toString())
        // The toast is reset so the next check sees the error from the periodic refresh, not the
        // one from sending.
        ShadowToast.reset()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        czekaj("błąd odświeżania") { ShadowToast.getTextOfLatestToast() == "Blad: brak polaczenia z serwerem" }
        assertFalse(a.isFinishing)
    }

    @Test
    fun c6ZalacznikZWyboruPlikuIUsuniecie() {
        val a = czatJana()
        a.binding.btnZalacznik.performClick()
        // The picker intent is only recorded; receiveResult returns a file URI as if the user had
        // chosen that file.
        val wybor = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, wybor.intent.action)
        shadowOf(a).receiveResult(wybor.intent, Activity.RESULT_OK, Intent().setData(plik()))
        assertEquals("Zalacznik: notatka.txt", a.binding.txtZalacznik.text.toString())
        assertTrue(a.binding.btnWyslij.isEnabled)
        a.binding.btnUsunZalacznik.performClick()
        assertEquals(View.GONE, a.binding.pasekZalacznika.visibility)
        assertFalse(a.binding.btnWyslij.isEnabled)
    }

    @Test
    fun c7OdpowiedzZCytatemIAnulowanie() {
        serwer.dodajWiadomoscChatu("ola", "Pytanie?")
        val a = czatJana(1)
        // A long click opens a dialog whose first entry starts a reply.
        a.wiersz(0).performLongClick()
        wybierz(0)
        assertEquals("Odpowiedz do Ola: Pytanie?", a.binding.txtOdpowiedz.text.toString())
        a.binding.btnAnulujOdpowiedz.performClick()
        assertEquals(View.GONE, a.binding.pasekOdpowiedzi.visibility)
        a.wiersz(0).performLongClick()
        wybierz(0)
        a.napiszIWyslij("Tak", 2)
        // After sending, the new row shows the quoted author and text in R.id.reply, and the reply
        // bar closes.
        assertEquals("Ola: Pytanie?", a.wiersz(1).tekst(R.id.reply))
        assertEquals(View.GONE, a.binding.pasekOdpowiedzi.visibility)
    }

    @Test
    fun c8WatekOtwarcieOdpowiedzIZamkniecie() {
        serwer.dodajWiadomoscChatu("ola", "Temat")
        val a = czatJana(1)
        a.wiersz(0).findViewById<View>(R.id.btn_watek).performClick()
        // A new thread has no replies, so the empty-state view appearing signals that the thread
        // has loaded.
        czekaj("otwarty wątek") { a.binding.txtPusto.visibility == View.VISIBLE }
        assertEquals("Ola: Temat", a.binding.podtytul.text.toString())
        assertEquals("Wątek", a.binding.tytul.text.toString())
        a.napiszIWyslij("W wątku", 1)
        assertEquals("Ola: Temat · 1 odpowiedzi", a.binding.podtytul.text.toString())
        // The server holds two messages: the thread's root and the reply posted inside it.
        assertEquals(listOf("Temat", "W wątku"), serwer.wiadomosciChatu())
        a.binding.btnPowrot.performClick()
        czekaj("z powrotem w pokoju") { a.tresci() == listOf("Temat") }
        // Back in the room, the root row's thread button shows the reply count.
        assertEquals("Wątek (1)", a.wiersz(0).tekst(R.id.btn_watek))
    }

    @Test
    fun c9PrzypomnienieOWiadomosci() {
        serwer.dodajWiadomoscChatu("ola", "Oddzwoń")
        val a = czatJana(1)
        a.wiersz(0).findViewById<View>(R.id.btn_przypomnij).performClick()
        czekaj("lista interwałów") { ShadowDialog.getLatestDialog() != null }
        // The interval list starts at 15min; choosing index 1 picks 30min, as the toast then
        // confirms.
        assertEquals("15min", dialog().listView.adapter.getItem(0))
        wybierz(1)
        czekaj("potwierdzenie") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Przypomnienie ustawione za 30min", ShadowToast.getTextOfLatestToast())
        // Only one reminder is stored for the logged-in user.
        assertEquals(1, serwer.przypomnieniaChatu("jan").size)
    }

    @Test
    fun c10ReakcjaWlaczIWylacz() {
        serwer.dodajWiadomoscChatu("ola", "Brawo")
        val a = czatJana(1)
        a.wiersz(0).findViewById<View>(R.id.btn_reakcja).performClick()
        emotikony()[0].performClick()
        val reakcje = { a.wiersz(0).findViewById<ViewGroup>(R.id.reakcje) }
        // The reactions container gets one chip per reaction with its count. Tapping your own chip
        // removes the reaction, and the container hides when it is empty.
        czekaj("reakcja") { reakcje().childCount == 1 }
        assertEquals("👍 1", (reakcje().getChildAt(0) as TextView).text.toString())
        reakcje().getChildAt(0).performClick()
        czekaj("reakcja zdjęta") { reakcje().visibility == View.GONE }
    }

    @Test
    fun c11EmojiDoTresciIUzycieZapamietane() {
        czatJana().binding.btnEmoji.performClick()
        emotikony()[2].performClick()
        // Usage is stored per user on the server: one pick of the third picker emoji records a
        // count of 1.
        czekaj("zapis użycia") { serwer.emojiUzycie("jan") == mapOf("😂" to 1) }
        // A new activity reads the stored usage, so the emoji that was used moves to the first
        // cell ahead of the default order.
        val a = chat().get()
        czekaj("pokój") { a.pokoje().isNotEmpty() }
        a.binding.btnEmoji.performClick()
        assertEquals(listOf("😂", "👍", "❤️"), emotikony().take(3).map { it.text.toString() })
        emotikony()[0].performClick()
        // Picking an emoji inserts it into the message field.
        assertEquals("😂", a.binding.eWiadomosc.text.toString())
    }

    @Test
    fun c12RozmowaPrywatnaZUzytkownikiem() {
        val a = czatJana()
        a.binding.btnPrywatny.performClick()
        // The user list shows each display name followed by the login in parentheses.
        assertEquals("Ola (ola)", dialog().listView.adapter.getItem(0))
        wybierz(0)
        czekaj("pokój prywatny") { a.binding.podtytul.text.toString() == "💬 Ola - Rozmowa prywatna" }
        assertEquals(listOf("Zespół", "Ola"), a.pokoje())
    }

    @Test
    fun c13UdostepnienieTekstuIPlikuIWyslanie() {
        zaloguj()
        val uri = plik("hello")
        val c = chat(Intent(ctx, ChatActivity::class.java).setAction(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_TEXT, "Zobacz to").putExtra(Intent.EXTRA_STREAM, uri))
        val a = c.get()
        // ACTION_SEND extras fill the text and the attachment before the room has loaded; sending
        // waits until the room is ready and the button is enabled.
        assertEquals("Zobacz to", a.binding.eWiadomosc.text.toString())
        assertEquals("Zalacznik: notatka.txt", a.binding.txtZalacznik.text.toString())
        czekaj("pokój") { a.binding.txtPusto.text.startsWith("Brak wiadomosci") && a.binding.btnWyslij.isEnabled }
        a.binding.btnWyslij.performClick()
        czekaj("wysłany plik") { a.tresci() == listOf("Zobacz to") }
        // The size label is 5 B because the file holds five bytes.
        assertEquals("Zalacznik: notatka.txt 5 B", a.wiersz(0).tekst(R.id.zalaczniki))
        assertEquals(listOf("Zobacz to"), serwer.wiadomosciChatu())
        assertEquals(View.GONE, a.binding.pasekZalacznika.visibility)

        // newIntent delivers a second share to the running activity. With several streams only the
        // first becomes the attachment, and a toast explains this.
        c.newIntent(Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(uri, plik())))
        assertEquals("Dodano pierwszy plik. Kolejne wyslij osobno.", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, a.binding.pasekZalacznika.visibility)
    }

    @Test
    fun c14PowiadomienieOtwieraPokoj() {
        zaloguj()
        val slug = pokojPrywatnyZOla()
        serwer.dodajWiadomoscChatu("ola", "Tylko do Jana", slug)
        // The service is created directly and given a data-only message that carries the room
        // slug.
        Robolectric.buildService(HmmFirebaseService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("x").setData(mapOf("chat_pokoj" to slug, "tresc" to "Tylko do Jana")).build())
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification's PendingIntent holds the intent that a tap would launch.
        val z = shadowOf(shadowOf(nm).allNotifications.single().contentIntent).savedIntent
        assertEquals(ChatActivity::class.java.name, z.component?.className)
        // Powiadomienie otwiera nowy ekran czatu albo trafia do działającego (onNewIntent).
        val nowy = chat(z).get()
        czekaj("pokój z powiadomienia") { nowy.binding.podtytul.text.toString() == "💬 Ola - Rozmowa prywatna" && nowy.tresci() == listOf("Tylko do Jana") }
        val c = chat()
        // The second activity must show the team room first, so that the switch after newIntent
        // can be observed.
        czekaj("pokój zespołu") { c.get().binding.podtytul.text.contains("Zespół") }
        c.newIntent(z)
        czekaj("pokój z powiadomienia") { c.get().binding.podtytul.text.toString() == "💬 Ola - Rozmowa prywatna" }
    }

    @Test
    fun c15OtwarcieProfilu() {
        val a = czatJana()
        a.binding.btnProfil.performClick()
        assertEquals(ProfilActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }

    @Test
    fun c16NowaWersjaCzatuIPobranie() {
        // These version values on the server are what makes the chat screen offer an update in
        // this test.
        serwer.wersjaKod = 79; serwer.wersjaNazwa = "0.1.79"
        czatJana()
        czekaj("pytanie o aktualizację") { ShadowDialog.getLatestDialog() != null }
        assertEquals("Nowa wersja Czatu", dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Pobieranie aktualizacji...", ShadowToast.getTextOfLatestToast())
        val dm = shadowOf(ctx.getSystemService(DownloadManager::class.java))
        // The download request points at /pobierz/app.apk under the configured server URL.
        assertEquals("${Konfig.serwisUrl}/pobierz/app.apk", shadowOf(dm.getRequest(0)).uri.toString())
    }

    @Test
    fun c17StartPytaOPowiadomieniaIPlanujeAktualizacje() {
        val a = czatJana()
        // Starting the chat asks for the notification permission and enqueues the unique work
        // hmm_update_cykl once.
        assertTrue(android.Manifest.permission.POST_NOTIFICATIONS in shadowOf(a).lastRequestedPermission.requestedPermissions)
        assertEquals(1, WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("hmm_update_cykl").get().size)
        assertFalse(a.isFinishing)
    }
}
