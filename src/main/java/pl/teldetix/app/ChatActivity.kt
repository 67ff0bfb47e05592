/*
 * Runs the chat screen: it sends users without a session to login, loads rooms, users and emoji
 * from one start call, and shows the chosen room's messages in a RecyclerView that is polled every
 * 5 seconds while the activity is started. When aktywnyWatekRoot is set, the same message list
 * shows one thread instead of the room, and the back button and header change to match. Every
 * switch of room or thread clears wiadomosci and resets lastId to 0, so the next fetch reloads
 * from the start. The composer holds one reply target and one pending attachment, and
 * aktualizujPrzyciskWyslij recomputes the send button after each change to them. Shared files and
 * text, reactions, reminders, thread headers and update prompts are handled in the same class.
 */
package pl.teldetix.app

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.OpenableColumns
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.FirebaseMessaging
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.teldetix.app.databinding.ActivityChatBinding

/**
 * All list fields are read by the two inner adapters and changed from lifecycleScope coroutines,
 * which run on the main dispatcher, so adapter binding and list updates share one thread.
 */
class ChatActivity : AppCompatActivity() {

    internal lateinit var binding: ActivityChatBinding
    private lateinit var pokojeAdapter: PokojeAdapter
    internal lateinit var wiadomosciAdapter: WiadomosciAdapter

    /**
     * Stays 0 until the start call succeeds; the message adapter uses it only when it is above 0.
     */
    private var mojId = 0
    /**
     * Null means no room is selected: sending is disabled and the 5-second poll does nothing.
     */
    private var aktywnyPokoj: ChatRoom? = null
    private val pokoje = ArrayList<ChatRoom>()
    private val uzytkownicy = ArrayList<ChatUser>()
    internal val wiadomosci = ArrayList<ChatMessage>()
    /**
     * Cursor passed as `od` for incremental fetches; it is set back to 0 whenever wiadomosci is
     * cleared for a new room or thread.
     */
    internal var lastId = 0
    internal var replyTo: ChatMessage? = null
    /**
     * Order matters: the emoji picker shows entries in list order, used emoji are moved to the
     * front, and server replies can replace the whole list.
     */
    private val emojiOptions = ArrayList<String>()
    /**
     * A non-null value puts the screen in thread mode: fetches pass it as the thread, per-message
     * thread buttons are hidden, and back closes the thread.
     */
    internal var aktywnyWatekRoot: ChatMessage? = null
    private var pendingAttachment: PendingChatAttachment? = null
    private var odswiezanieJob: Job? = null

    /**
     * Registered as a property initializer, so the contract is in place before the activity
     * starts, as the Activity Result API requires; a cancelled pick gives null and keeps the
     * current attachment.
     */
    private val wybierzZalacznik = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) ustawZalacznik(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before inflation and returns at once, so binding is never initialized on this path
        // and no later setup runs.
        if (!Sesja.czyZalogowany(this)) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish(); return
        }
        binding = ActivityChatBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Back first closes an open thread. Otherwise the callback disables itself and
        // re-dispatches, so the default back handling runs, then turns itself back on for the
        // next thread in case the screen stays.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (aktywnyWatekRoot != null) zamknijWatek()
                else { isEnabled = false; onBackPressedDispatcher.onBackPressed(); isEnabled = true }
            }
        })
        poprosOZgodeNaPowiadomienia()

        // Uses the same rule as the system back callback: inside a thread it returns to the room,
        // otherwise it closes the screen.
        binding.btnPowrot.setOnClickListener { if (aktywnyWatekRoot != null) zamknijWatek() else finish() }
        binding.btnPrywatny.setOnClickListener { pokazWyborOsoby() }
        binding.btnProfil.setOnClickListener {
            startActivity(Intent(this, ProfilActivity::class.java))
        }
        AktualizacjaApp.skonfigurujLink(this, binding.btnWersja, binding.root)
        binding.btnWyslij.setOnClickListener { wyslij() }
        binding.btnAnulujOdpowiedz.setOnClickListener { ustawOdpowiedz(null) }
        binding.btnEmoji.setOnClickListener { pokazWyborEmojiDoTresci() }
        binding.btnZalacznik.setOnClickListener { wybierzZalacznik.launch("*/*") }
        binding.btnUsunZalacznik.setOnClickListener { ustawZalacznik(null) }
        // The send button state depends on the trimmed text, so it is recomputed after every edit.
        binding.eWiadomosc.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { aktualizujPrzyciskWyslij() }
        })

        pokojeAdapter = PokojeAdapter()
        binding.listaPokoi.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.listaPokoi.adapter = pokojeAdapter
        wiadomosciAdapter = WiadomosciAdapter()
        // stackFromEnd keeps a short conversation anchored to the bottom, next to the composer.
        binding.listaWiadomosci.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        binding.listaWiadomosci.adapter = wiadomosciAdapter
        skonfigurujSwipeCytowania()
        // zaladujStart only launches a coroutine, so the share handling below runs first; a shared
        // file is attached while aktywnyPokoj is still null and the send button stays disabled
        // until a room is chosen.
        zaladujStart()
        obsluzUdostepnienie(intent)
        rejestrujFcmToken()
        zaplanujAutoUpdate()
        sprawdzAktualizacje()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent is needed because zaladujStart falls back to
        // intent.getStringExtra("pokoj_slug"); without it that lookup would read the old intent. A
        // blank slug triggers no reload.
        setIntent(intent)
        obsluzUdostepnienie(intent)
        intent.getStringExtra("pokoj_slug")?.let { if (it.isNotBlank()) zaladujStart(it) }
    }

    override fun onStart() {
        super.onStart()
        // The first poll happens 5 seconds after start. Each tick launches a separate fetch
        // coroutine, so a slow request does not delay the next tick, and two requests can overlap.
        odswiezanieJob = lifecycleScope.launch {
            while (true) {
                delay(5000L)
                pobierzNoweWiadomosci()
            }
        }
    }

    override fun onStop() {
        // Cancelling stops polling while the screen is not visible; onStart creates a new job, so
        // only one loop runs per start.
        odswiezanieJob?.cancel()
        odswiezanieJob = null
        super.onStop()
    }

    /**
     * Room choice order: forced slug, then the current room, then the intent extra, then the first
     * room. A slug that is not in the list also falls back to the first room. Example: forced
     * "abc" with rooms [x, y] selects x. Because wybierzPokoj returns non-null Unit,
     * pokazBrakPokoi runs only when the room list is empty.
     */
    internal fun zaladujStart(wymuszonySlug: String? = null) {
        lifecycleScope.launch {
            // A network IOException becomes a Wynik.Blad, so it is shown as a toast like a server
            // error.
            val r = try { ApiKlient.pobierzChatStart(this@ChatActivity) } catch (e: IOException) { Wynik.Blad("brak polaczenia z serwerem") }
            when (r) {
                is Wynik.Ok -> {
                    mojId = r.dane.mojId
                    pokoje.clear(); pokoje.addAll(r.dane.pokoje)
                    uzytkownicy.clear(); uzytkownicy.addAll(r.dane.uzytkownicy)
                    emojiOptions.clear(); emojiOptions.addAll(r.dane.emotikony)
                    pokojeAdapter.notifyDataSetChanged()
                    val docelowy = wymuszonySlug
                        ?: aktywnyPokoj?.slug
                        ?: intent.getStringExtra("pokoj_slug")
                        ?: pokoje.firstOrNull()?.slug
                    (pokoje.firstOrNull { it.slug == docelowy } ?: pokoje.firstOrNull())?.let { wybierzPokoj(it) }
                        ?: pokazBrakPokoi()
                }
                is Wynik.Blad -> {
                    Toast.makeText(this@ChatActivity, "Blad: ${r.wiadomosc}", Toast.LENGTH_LONG).show()
                    // Only this exact error text sends the user back to login; other errors just
                    // show the toast.
                    if (r.wiadomosc == "Niezalogowany") {
                        startActivity(Intent(this@ChatActivity, LoginActivity::class.java)); finish()
                    }
                }
            }
        }
    }

    /**
     * Clearing aktywnyPokoj here disables sending and makes the poll a no-op until a room appears.
     */
    private fun pokazBrakPokoi() {
        aktywnyPokoj = null
        binding.tytul.setText(R.string.app_name)
        binding.podtytul.text = "Brak dostepnych rozmow"
        wiadomosci.clear()
        wiadomosciAdapter.notifyDataSetChanged()
        binding.txtPusto.text = "Brak dostepnych rozmow."
        binding.txtPusto.visibility = View.VISIBLE
        binding.listaWiadomosci.visibility = View.GONE
        aktualizujPrzyciskWyslij()
    }

    /**
     * Resets the cursor, thread and reply, and clears the list before the reset fetch, so messages
     * from the previous room never show under the new header. zamknijWatek also uses it to leave a
     * thread.
     */
    private fun wybierzPokoj(pokoj: ChatRoom) {
        aktywnyPokoj = pokoj
        lastId = 0
        aktywnyWatekRoot = null
        ustawOdpowiedz(null)
        wiadomosci.clear()
        wiadomosciAdapter.notifyDataSetChanged()
        binding.tytul.setText(R.string.app_name)
        binding.btnPowrot.text = "<"
        binding.ikonaRozmowy.text = ikonaPokoju(pokoj)
        binding.ikonaRozmowy.background = koloroweTlo("#0f172a", 6)
        // Private rooms always show a fixed label; other rooms show opis, or a default text when
        // opis is null.
        binding.podtytul.text = "${ikonaPokoju(pokoj)} ${pokoj.nazwa} - ${if (pokoj.typ == "prywatny") "Rozmowa prywatna" else pokoj.opis ?: "Kanal zespolu"}"
        aktualizujPrzyciskWyslij()
        // The room strip rebinds all items so that only the item matching selectedSlug is
        // highlighted.
        pokojeAdapter.selectedSlug = pokoj.slug
        pokojeAdapter.notifyDataSetChanged()
        pobierzWiadomosci(reset = true)
    }

    /**
     * The room, the thread and the cursor are read before the launch, so the request uses the
     * values current at this call. Example: a reset gives od = 0, and a poll with lastId 120 gives
     * od = 120.
     */
    private fun pobierzWiadomosci(reset: Boolean) {
        val pokoj = aktywnyPokoj ?: return
        val watek = aktywnyWatekRoot
        val od = if (reset) 0 else lastId
        lifecycleScope.launch { pobierzWiadomosci(watek, pokoj, od, reset) }
    }

    private fun pobierzNoweWiadomosci() {
        if (aktywnyPokoj == null) return
        pobierzWiadomosci(reset = false)
    }

    internal fun aktualizujPustyStan() {
        // The placeholder text is set on every call because pokazBrakPokoi puts a different text
        // in the same view.
        val puste = wiadomosci.isEmpty()
        binding.txtPusto.text = "Brak wiadomosci w tej rozmowie."
        binding.txtPusto.visibility = if (puste) View.VISIBLE else View.GONE
        binding.listaWiadomosci.visibility = if (puste) View.GONE else View.VISIBLE
    }

    internal fun przewinNaDol() {
        // Posting lets the scroll run after the RecyclerView has laid out the items it was just
        // notified about.
        if (wiadomosci.isNotEmpty()) binding.listaWiadomosci.post { binding.listaWiadomosci.scrollToPosition(wiadomosci.size - 1) }
    }

    private fun wyslij() {
        val pokoj = aktywnyPokoj ?: return
        val tresc = binding.eWiadomosc.text.toString().trim()
        val zalacznik = pendingAttachment
        // Text of only spaces with no attachment returns here without disabling the button.
        if (tresc.isEmpty() && zalacznik == null) return
        // Disabled for the whole request to block double sends. The extension wyslij re-enables it
        // through aktualizujPrzyciskWyslij.
        binding.btnWyslij.isEnabled = false
        lifecycleScope.launch { wyslij(zalacznik, pokoj, tresc) }
    }

    internal fun aktualizujPrzyciskWyslij() {
        // Enabled only with a selected room and either non-blank trimmed text or a pending
        // attachment.
        binding.btnWyslij.isEnabled = aktywnyPokoj != null &&
            (binding.eWiadomosc.text.toString().trim().isNotEmpty() || pendingAttachment != null)
    }

    /**
     * There is only one attachment slot: a new URI replaces the previous attachment, and null
     * clears it and hides the bar.
     */
    internal fun ustawZalacznik(uri: Uri?) {
        if (uri == null) {
            pendingAttachment = null
            binding.pasekZalacznika.visibility = View.GONE
            binding.txtZalacznik.text = ""
            aktualizujPrzyciskWyslij()
            return
        }
        val nazwa = nazwaPliku(uri)
        // A provider that reports no type gets the generic binary MIME type.
        val mime = contentResolver.getType(uri) ?: "application/octet-stream"
        pendingAttachment = PendingChatAttachment(uri, nazwa, mime)
        binding.txtZalacznik.text = "Zalacznik: $nazwa"
        binding.pasekZalacznika.visibility = View.VISIBLE
        binding.eWiadomosc.requestFocus()
        aktualizujPrzyciskWyslij()
    }

    // Only checks that the file can be opened; the stream is closed right away.
    internal suspend fun przygotujUpload(attachment: PendingChatAttachment): ChatUpload = withContext(Dispatchers.IO) {
        // A null stream from the resolver becomes IllegalArgumentException instead of a null
        // result.
        contentResolver.openInputStream(attachment.uri)?.use {
            ChatUpload(attachment.uri, attachment.name, attachment.mime)
        } ?: throw IllegalArgumentException("brak dostepu do pliku")
    }

    /**
     * Name fallback order: the provider's DISPLAY_NAME, then the text after the last '/' in the
     * last path segment, then "plik". Example: a URI ending in /doc/123 with no display name gives
     * "123".
     */
    private fun nazwaPliku(uri: Uri): String {
        var nazwa: String? = null
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            val kolumna = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            // A negative index means the provider has no such column; an empty cursor fails
            // moveToFirst. Both leave nazwa null.
            if (kolumna >= 0 && cursor.moveToFirst()) {
                nazwa = cursor.getString(kolumna)
            }
        }
        return nazwa?.takeIf { it.isNotBlank() }
            ?: uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotBlank() }
            ?: "plik"
    }

    private fun obsluzUdostepnienie(intent: Intent?) {
        if (intent == null) return
        // Only share intents are handled; a normal launch or a notification intent passes through
        // untouched.
        if (intent.action != Intent.ACTION_SEND && intent.action != Intent.ACTION_SEND_MULTIPLE) return

        intent.getStringExtra(Intent.EXTRA_TEXT)?.takeIf { it.isNotBlank() }?.let { tekst ->
            if (binding.eWiadomosc.text.isNullOrBlank()) {
                binding.eWiadomosc.setText(tekst)
                binding.eWiadomosc.setSelection(binding.eWiadomosc.text?.length ?: 0)
            }
        }

        // Only the first shared URI becomes the attachment, because the composer holds one file;
        // the toast tells the user when more were shared.
        val uri = urisZIntentu(intent).firstOrNull()
        if (uri != null) {
            ustawZalacznik(uri)
            if (urisZIntentu(intent).size > 1) {
                Toast.makeText(this, "Dodano pierwszy plik. Kolejne wyslij osobno.", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Collects URIs from EXTRA_STREAM, using the typed getter on API 33+ and the deprecated one
     * below, then appends clipData items not already present. Example: SEND with stream A and clip
     * [A, B] gives [A, B].
     */
    private fun urisZIntentu(intent: Intent): List<Uri> {
        val out = mutableListOf<Uri>()
        if (intent.action == Intent.ACTION_SEND_MULTIPLE) {
            val uris = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
            }
            uris?.filterNotNull()?.let(out::addAll)
        } else {
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
            }
            uri?.let(out::add)
        }
        intent.clipData?.let { clip ->
            for (i in 0 until clip.itemCount) {
                val uri = clip.getItemAt(i).uri
                if (uri != null && !out.contains(uri)) out.add(uri)
            }
        }
        return out
    }

    private fun pokazWyborOsoby() {
        if (uzytkownicy.isEmpty()) {
            Toast.makeText(this, "Brak uzytkownikow do rozmow prywatnych.", Toast.LENGTH_SHORT).show()
            return
        }
        // The login is added only when it is non-blank and differs from the name. Example: name
        // "Ala" and login "ala1" give "Ala (ala1)". Labels keep the order of uzytkownicy, so pos
        // indexes straight back into it.
        val opcje = uzytkownicy.map { user ->
            if (user.login.isNotBlank() && user.login != user.nazwa) "${user.nazwa} (${user.login})" else user.nazwa
        }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle("Napisz do")
            .setItems(opcje) { _, pos ->
                val user = uzytkownicy[pos]
                lifecycleScope.launch { utworzChatPrywatnyIZaladuj(user) }
            }
            .show()
    }

    private fun pokazAkcjeWiadomosci(msg: ChatMessage) {
        if (msg.usunieta) return
        // Choices are dispatched by their label text in the when below, so a label changed here
        // must also change there.
        val opcje = mutableListOf("Odpowiedz z cytatem", "Przypomnij o wiadomo\u015bci")
        // Opening a thread is offered only in room mode and only for messages that carry a thread
        // token.
        if (aktywnyWatekRoot == null && !msg.watekToken.isNullOrBlank()) opcje.add("Otw\u00f3rz w\u0105tek")

        AlertDialog.Builder(this)
            .setItems(opcje.toTypedArray()) { _, which ->
                when (opcje[which]) {
                    "Otw\u00f3rz w\u0105tek" -> otworzWatek(msg)
                    "Odpowiedz z cytatem" -> ustawOdpowiedz(msg)
                    "Przypomnij o wiadomo\u015bci" -> pokazWyborPrzypomnienia(msg)
                }
            }
            .show()
    }

    private fun skonfigurujSwipeCytowania() {
        // Swipe right quotes a message; dragging is turned off because onMove returns false.
        val callback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder,
            ): Boolean = false

            override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                val pos = viewHolder.bindingAdapterPosition
                val msg = wiadomosci.getOrNull(pos)
                // Deleted messages, and positions that no longer map to a message, get no swipe
                // direction at all.
                return if (msg == null || msg.usunieta) 0 else ItemTouchHelper.RIGHT
            }

            // The user must drag 22% of the item width before the swipe counts.
            override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float = 0.22f

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val pos = viewHolder.bindingAdapterPosition
                val msg = wiadomosci.getOrNull(pos)
                if (msg != null && !msg.usunieta) ustawOdpowiedz(msg)
                // Rebinding the item brings the swiped view back into place, since a swipe here
                // never removes the message.
                if (pos != RecyclerView.NO_POSITION) wiadomosciAdapter.notifyItemChanged(pos)
            }

            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean,
            ) {
                // The drawn offset is clamped to 0–88 dp, so the bubble moves only a short way
                // right and never left.
                val limited = dX.coerceIn(0f, dp(88).toFloat())
                super.onChildDraw(c, recyclerView, viewHolder, limited, dY, actionState, isCurrentlyActive)
            }
        }
        ItemTouchHelper(callback).attachToRecyclerView(binding.listaWiadomosci)
    }

    private fun pokazWyborPrzypomnienia(msg: ChatMessage) {
        lifecycleScope.launch {
            val r = try { pobierzInterwaly(this@ChatActivity) } catch (e: IOException) { null }
            // The fallback interval list is used on IOException, on a server error or on an empty
            // server list; the indexes of opcje and interwaly match.
            val interwaly = if (r is Wynik.Ok && r.dane.isNotEmpty()) r.dane
                            else listOf(15, 30, 45, 60, 120, 360, 720, 1440)
            val opcje = interwaly.map { formatujInterwal(it) }.toTypedArray()
            AlertDialog.Builder(this@ChatActivity)
                .setTitle("Przypomnij o wiadomo\u015bci za")
                .setItems(opcje) { _, idx ->
                    val minuty = interwaly[idx]
                    lifecycleScope.launch { przypomnijWiadomosc(msg, minuty) }
                }
                .show()
        }
    }

    /**
     * Examples: 2880 gives "2 dni", 1440 gives "1 dni", 120 gives "2h", 90 gives "1h 30min", 60
     * gives "1h", and 45 gives "45min".
     */
    internal fun formatujInterwal(minuty: Int): String = when {
        minuty >= 1440 && minuty % 1440 == 0 -> "${minuty / 1440} dni"
        minuty >= 60 && minuty % 60 == 0     -> "${minuty / 60}h"
        minuty > 60                          -> "${minuty / 60}h ${minuty % 60}min"
        else                                 -> "${minuty}min"
    }

    /**
     * A message without a thread token is ignored. Otherwise the list is cleared and reloaded from
     * 0 with this root as the thread, and the header shows the root message.
     */
    private fun otworzWatek(root: ChatMessage) {
        if (root.watekToken.isNullOrBlank()) return
        aktywnyWatekRoot = root
        lastId = 0
        ustawOdpowiedz(null)
        wiadomosci.clear()
        wiadomosciAdapter.notifyDataSetChanged()
        binding.btnPowrot.text = "X"
        binding.tytul.text = "W\u0105tek"
        binding.podtytul.text = opisRootWatku(root)
        pobierzWiadomosci(reset = true)
    }

    /**
     * Updates the header only when this is the open thread's root, and replaces the matching list
     * entry, found by id, only if it is loaded.
     */
    internal fun odswiezRootWatku(root: ChatMessage) {
        if (aktywnyWatekRoot?.id == root.id) {
            aktywnyWatekRoot = root
            binding.podtytul.text = opisRootWatku(root)
        }
        val idx = wiadomosci.indexOfFirst { it.id == root.id }
        if (idx >= 0) {
            wiadomosci[idx] = root
            wiadomosciAdapter.notifyItemChanged(idx)
        }
    }

    /**
     * Newlines become spaces and the text is cut to 90 characters; the reply count is added only
     * when it is above 0.
     */
    private fun opisRootWatku(root: ChatMessage): String =
        "${root.autor}: ${root.tresc.replace('\n', ' ').take(90)}${if (root.watekIle > 0) " \u00b7 ${root.watekIle} odpowiedzi" else ""}"

    private fun zamknijWatek() {
        aktywnyWatekRoot = null
        // Re-selecting the room reloads its full history from cursor 0 instead of restoring the
        // list that was shown before the thread.
        aktywnyPokoj?.let { wybierzPokoj(it) }
    }

    private fun pokazWyborEmoji(msg: ChatMessage) {
        if (msg.usunieta) return
        pokazPickerEmoji("Reakcja") { emoji -> przelaczReakcje(msg, emoji) }
    }

    private fun pokazWyborEmojiDoTresci() {
        pokazPickerEmoji("Emoji do wiadomosci") { emoji ->
            wstawEmojiDoTresci(emoji)
            zarejestrujEmojiUzycie(emoji)
        }
    }

    private fun pokazPickerEmoji(tytul: String, onSelect: (String) -> Unit) {
        if (emojiOptions.isEmpty()) {
            Toast.makeText(this, "Brak aktywnych emoji.", Toast.LENGTH_SHORT).show()
            return
        }
        // Six columns per row; the ScrollView lets a long emoji list scroll inside the dialog.
        val grid = GridLayout(this).apply {
            columnCount = 6
            setPadding(dp(10), dp(10), dp(10), dp(10))
            background = koloroweTlo("#0f172a", 6)
        }
        // The dialog is created before the buttons are added, so each button's click listener can
        // dismiss it before it runs onSelect.
        val dlg = AlertDialog.Builder(this)
            .setTitle(tytul)
            .setView(ScrollView(this).apply { addView(grid) })
            .create()
        emojiOptions.forEach { emoji ->
            grid.addView(TextView(this).apply {
                text = emoji
                textSize = 22f
                gravity = Gravity.CENTER
                setTextColor(Color.parseColor("#e2e8f0"))
                background = koloroweTlo("#1e293b", 6)
                setOnClickListener { dlg.dismiss(); onSelect(emoji) }
            }, GridLayout.LayoutParams().apply {
                width = dp(44)
                height = dp(40)
                setMargins(dp(3), dp(3), dp(3), dp(3))
            })
        }
        dlg.show()
    }

    private fun wstawEmojiDoTresci(emoji: String) {
        val edit = binding.eWiadomosc
        // selectionStart can be -1 when the field has no cursor; coercing to 0 inserts at the
        // start, and end is kept no smaller than start so any selection is replaced.
        val start = edit.selectionStart.coerceAtLeast(0)
        val end = edit.selectionEnd.coerceAtLeast(start)
        edit.text.replace(start, end, emoji)
        // The cursor is placed just after the inserted emoji, clamped to the text length.
        val next = (start + emoji.length).coerceAtMost(edit.text.length)
        edit.setSelection(next)
        edit.requestFocus()
        aktualizujPrzyciskWyslij()
    }

    private fun przeniesEmojiNaPoczatek(emoji: String) {
        // The value is trimmed and any existing copy removed before it is added at index 0, so the
        // list has no duplicates and the latest emoji comes first.
        val wartosc = emoji.trim()
        if (wartosc.isBlank()) return
        emojiOptions.removeAll { it == wartosc }
        emojiOptions.add(0, wartosc)
    }

    private fun zarejestrujEmojiUzycie(emoji: String) {
        // The picker order changes locally at once; a non-empty server reply then replaces the
        // whole list.
        przeniesEmojiNaPoczatek(emoji)
        lifecycleScope.launch {
            val r = ApiKlient.zarejestrujEmojiUzycie(this@ChatActivity, emoji)
            if (r is Wynik.Ok && r.dane.isNotEmpty()) {
                emojiOptions.clear()
                emojiOptions.addAll(r.dane)
            }
        }
    }

    private fun przelaczReakcje(msg: ChatMessage, emoji: String) {
        lifecycleScope.launch {
            val r = ApiKlient.przelaczChatReakcje(this@ChatActivity, msg.id, emoji)
            when (r) {
                is Wynik.Ok -> {
                    // The returned message is matched by its own id and replaces the stored one,
                    // so counts and the user's own flags come from the server.
                    val idx = wiadomosci.indexOfFirst { it.id == r.dane.id }
                    if (idx >= 0) {
                        wiadomosci[idx] = r.dane
                        wiadomosciAdapter.notifyItemChanged(idx)
                    }
                    // The emoji moves to the front only when the toggle left the user's reaction
                    // in place, not when it removed it.
                    if (r.dane.reakcje.any { it.emoji == emoji && it.moje }) przeniesEmojiNaPoczatek(emoji)
                }
                is Wynik.Blad -> Toast.makeText(this@ChatActivity, "Blad: ${r.wiadomosc}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Null clears the reply target and hides its bar. Otherwise the preview is flattened and cut
     * to 90 characters, and the keyboard is requested for the composer.
     */
    internal fun ustawOdpowiedz(msg: ChatMessage?) {
        replyTo = msg
        if (msg == null) {
            binding.pasekOdpowiedzi.visibility = View.GONE
            binding.txtOdpowiedz.text = ""
            return
        }
        binding.txtOdpowiedz.text = "Odpowiedz do ${msg.autor}: ${msg.tresc.replace('\n', ' ').take(90)}"
        binding.pasekOdpowiedzi.visibility = View.VISIBLE
        binding.eWiadomosc.requestFocus()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(binding.eWiadomosc, InputMethodManager.SHOW_IMPLICIT)
    }

    internal fun ukryjKlawiature() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.eWiadomosc.windowToken, 0)
    }

    /**
     * A new drawable is built on each call, because views must not share one mutable
     * GradientDrawable; Color.parseColor throws on a malformed color string.
     */
    private fun koloroweTlo(kolor: String, promienDp: Int = 8) = GradientDrawable().apply {
        setColor(Color.parseColor(kolor)); cornerRadius = dp(promienDp).toFloat()
    }

    /**
     * The 'T' of an ISO-style timestamp becomes a space and the text is cut to 16 characters,
     * which keeps the date, hours and minutes; null gives an empty string.
     */
    private fun czasLabel(value: String?): String = value?.replace("T", " ")?.take(16) ?: ""
    /**
     * Private rooms use the partner's icon or a fixed emoji; other rooms use their own icon or
     * "#", and blank icons count as missing.
     */
    private fun ikonaPokoju(pokoj: ChatRoom): String = if (pokoj.typ == "prywatny") pokoj.partnerIkona?.takeIf { it.isNotBlank() } ?: "\uD83D\uDCAC" else pokoj.ikona?.takeIf { it.isNotBlank() } ?: "#"
    /**
     * Truncates toward zero. Example: 10 dp at density 2.625 gives 26 px.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    private fun poprosOZgodeNaPowiadomienia() {
        // The runtime permission exists only from API 33, so older versions skip the request;
        // request code 11 is passed with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) requestPermissions(arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 11)
    }

    private fun rejestrujFcmToken() {
        try {
            // The token arrives asynchronously, and only a successful result is passed to
            // HmmFirebaseService.rejestrujToken.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) HmmFirebaseService.rejestrujToken(this, task.result as String)
            }
        } catch (e: Exception) { }
    }

    private fun sprawdzAktualizacje() {
        lifecycleScope.launch {
            val r = try { ApiKlient.sprawdzWersje() } catch (e: IOException) { null }
            if (r is Wynik.Ok) {
                val nowa = r.dane
                // Only a server versionCode above 78 shows the prompt; an IOException or error
                // result shows nothing.
                if (nowa.versionCode > 78) {
                    AlertDialog.Builder(this@ChatActivity)
                        .setTitle("Nowa wersja Czatu")
                        .setMessage("Dost\u0119pna jest wersja ${nowa.versionName}. Pobra\u0107 aktualizacj\u0119?")
                        .setPositiveButton("Pobierz") { _, _ -> AktualizacjaApp.pobierz(this@ChatActivity, nowa) }
                        .setNegativeButton("P\u00f3\u017aniej", null)
                        .show()
                }
            }
        }
    }

    private fun pobierzAktualizacje(info: WersjaInfo) {
        val url = "${Konfig.serwisUrl}${info.url}"
        val request = DownloadManager.Request(Uri.parse(url)).apply {
            setTitle("Czat - aktualizacja ${info.versionName}")
            setDescription("Pobieranie...")
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setMimeType("application/vnd.android.package-archive")
            setDestinationInExternalFilesDir(
                this@ChatActivity,
                Environment.DIRECTORY_DOWNLOADS,
                getString(R.string.update_apk_filename)
            )
        }
        val dm = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        val downloadId = dm.enqueue(request)
        Toast.makeText(this, "Pobieranie aktualizacji...", Toast.LENGTH_SHORT).show()

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) return
                unregisterReceiver(this)
                AktualizacjaApp.zainstalujApk(this@ChatActivity, dm, downloadId)
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("DEPRECATION")
            registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        }
    }

    private fun zaplanujAutoUpdate() {
        UpdateWorker.zaplanujCyklicznie(this)
    }

    /**
     * Horizontal room strip. selectedSlug decides the highlight, and a click on any item calls
     * wybierzPokoj for that room.
     */
    private inner class PokojeAdapter : RecyclerView.Adapter<PokojeAdapter.VH>() {
        var selectedSlug: String? = null

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val kontener: LinearLayout = v.findViewById<LinearLayout>(R.id.kontener)
            val nazwa: TextView = v.findViewById<TextView>(R.id.nazwa)
            val licznik: TextView = v.findViewById<TextView>(R.id.licznik)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_room, parent, false))

        override fun getItemCount() = pokoje.size

        override fun onBindViewHolder(h: VH, pos: Int) {
            val p = pokoje[pos]
            val selected = p.slug == selectedSlug
            h.kontener.background = koloroweTlo(if (selected) "#082f49" else "#020617", 6)
            h.nazwa.text = p.nazwa
            h.nazwa.setTextColor(Color.parseColor(if (selected) "#ffffff" else "#cbd5e1"))
            // The unread badge shows only above 0, and its text is capped at 99. Example: 150
            // unread messages show "99".
            h.licznik.visibility = if (p.nieprzeczytane > 0) View.VISIBLE else View.GONE
            h.licznik.text = p.nieprzeczytane.coerceAtMost(99).toString()
            h.licznik.background = koloroweTlo("#0284c7", 10)
            h.itemView.setOnClickListener { wybierzPokoj(p) }
        }
    }

    /**
     * Binds one message bubble. Because holders are recycled, every bind sets each view's
     * visibility, text and listeners again instead of relying on defaults.
     */
    internal inner class WiadomosciAdapter : RecyclerView.Adapter<WiadomosciAdapter.VH>() {
        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val rzad: LinearLayout = v.findViewById<LinearLayout>(R.id.rzad)
            val babel: LinearLayout = v.findViewById<LinearLayout>(R.id.babel)
            val meta: TextView = v.findViewById<TextView>(R.id.meta)
            val reply: TextView = v.findViewById<TextView>(R.id.reply)
            val tresc: TextView = v.findViewById<TextView>(R.id.tresc)
            val zalaczniki: TextView = v.findViewById<TextView>(R.id.zalaczniki)
            val reakcje: LinearLayout = v.findViewById<LinearLayout>(R.id.reakcje)
            val btnWatek: TextView = v.findViewById<TextView>(R.id.btn_watek)
            val btnPrzypomnij: TextView = v.findViewById<TextView>(R.id.btn_przypomnij)
            val btnReakcja: TextView = v.findViewById<TextView>(R.id.btn_reakcja)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_message, parent, false))

        override fun getItemCount() = wiadomosci.size

        override fun onBindViewHolder(h: VH, pos: Int) {
            val msg = wiadomosci[pos]
            // A message counts as the user's own by the server flag or, once mojId is known, by
            // author id; while mojId is 0 only the flag counts.
            val moje = msg.moje || (mojId > 0 && msg.autorId == mojId)
            h.rzad.gravity = if (moje) Gravity.END else Gravity.START
            h.babel.background = koloroweTlo(if (msg.usunieta) "#1e293b" else if (moje) "#082f49" else "#0f172a", 6)
            // The bubble is fixed at 82% of the screen width and aligned to the same side as the
            // row.
            h.babel.layoutParams = LinearLayout.LayoutParams((resources.displayMetrics.widthPixels * 0.82f).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT).apply { gravity = if (moje) Gravity.END else Gravity.START }

            h.meta.text = "${msg.autor} - ${czasLabel(msg.createdAt)}"
            h.meta.setTypeface(null, if (moje) Typeface.BOLD else Typeface.NORMAL)
            h.tresc.text = if (msg.usunieta) "Wiadomosc usunieta" else msg.tresc
            h.tresc.alpha = if (msg.usunieta) 0.7f else 1f

            if (!msg.replyPreview.isNullOrBlank()) {
                h.reply.text = "${msg.replyAuthor ?: "Odpowiedz"}: ${msg.replyPreview}"
                h.reply.visibility = View.VISIBLE
            } else {
                h.reply.visibility = View.GONE
            }

            if (msg.zalaczniki.isNotEmpty()) {
                h.zalaczniki.text = msg.zalaczniki.joinToString("\n") { a ->
                    "Zalacznik: ${a.nazwaPliku} ${a.rozmiarLabel}"
                }
                h.zalaczniki.visibility = View.VISIBLE
            } else {
                h.zalaczniki.visibility = View.GONE
            }

            // A recycled holder still has the previous message's reaction chips, so they are
            // cleared before new ones are added.
            h.reakcje.removeAllViews()
            // Reactions with a blank emoji or a count of 0 are not drawn.
            val widoczneReakcje = msg.reakcje.filter { it.emoji.isNotBlank() && it.liczba > 0 }
            if (widoczneReakcje.isNotEmpty()) {
                h.reakcje.visibility = View.VISIBLE
                widoczneReakcje.forEach { reakcja ->
                    h.reakcje.addView(TextView(h.itemView.context).apply {
                        text = "${reakcja.emoji} ${reakcja.liczba}"
                        textSize = 12f
                        gravity = Gravity.CENTER
                        setTextColor(Color.parseColor(if (reakcja.moje) "#bfdbfe" else "#cbd5e1"))
                        background = koloroweTlo(if (reakcja.moje) "#0369a1" else "#020617", 12)
                        setPadding(dp(8), dp(3), dp(8), dp(3))
                        contentDescription = reakcja.uzytkownicy.joinToString(", ")
                        // Tapping a chip toggles that same reaction through przelaczReakcje.
                        setOnClickListener { przelaczReakcje(msg, reakcja.emoji) }
                    }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(28)).apply {
                        marginEnd = dp(5)
                    })
                }
            } else {
                h.reakcje.visibility = View.GONE
            }

            // The reaction button is hidden for deleted messages and when no emoji are loaded,
            // because the picker would have nothing to show.
            h.btnReakcja.visibility = if (msg.usunieta || emojiOptions.isEmpty()) View.GONE else View.VISIBLE
            h.btnReakcja.background = koloroweTlo("#020617", 12)
            h.btnReakcja.setOnClickListener { pokazWyborEmoji(msg) }

            val maWpisyWatku = msg.watekIle > 0
            // Thread buttons are hidden inside a thread, on deleted messages and on messages
            // without a thread token, matching the long-press menu rule.
            h.btnWatek.visibility = if (msg.usunieta || aktywnyWatekRoot != null || msg.watekToken.isNullOrBlank()) View.GONE else View.VISIBLE
            h.btnWatek.background = koloroweTlo(if (maWpisyWatku) "#075985" else "#020617", 12)
            h.btnWatek.text = if (maWpisyWatku) "W\u0105tek (${msg.watekIle})" else "W\u0105tek"
            h.btnWatek.setTypeface(null, if (maWpisyWatku) Typeface.BOLD else Typeface.NORMAL)
            h.btnWatek.setOnClickListener { otworzWatek(msg) }

            h.btnPrzypomnij.visibility = if (msg.usunieta) View.GONE else View.VISIBLE
            h.btnPrzypomnij.background = koloroweTlo("#020617", 12)
            h.btnPrzypomnij.text = "\u23f0"
            h.btnPrzypomnij.contentDescription = "Przypomnij o wiadomo\u015bci"
            h.btnPrzypomnij.setOnClickListener { pokazWyborPrzypomnienia(msg) }

            // Returning true consumes the long press even for deleted messages, which open no
            // menu.
            h.itemView.setOnLongClickListener {
                if (!msg.usunieta) pokazAkcjeWiadomosci(msg)
                true
            }
        }
    }

    /**
     * Holds the chosen file's URI, display name and MIME type until sending; przygotujUpload turns
     * it into a ChatUpload after checking that the file can be opened.
     */
    internal data class PendingChatAttachment(
        val uri: Uri,
        val name: String,
        val mime: String,
    )
}
