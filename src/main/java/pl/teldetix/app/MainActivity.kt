/*
 * Runs the main event screen: it checks the session, wires the tabs, search box, filters and
 * calendar controls, and loads events through pobierzWydarzenia into a list, a month grid or
 * planner rows. The current view, date and visibility filters, archive page and planner settings
 * are shared fields that each loader reads, so every handler updates that state first and then
 * calls zaladuj, zaladujKalendarz or zaladujPlanner. onCreate must create binding and the adapters
 * before wybierzWidok runs. After that, onResume syncs server settings and may switch once to the
 * user's default view. Returns from the details screen and pull-to-refresh go through the same
 * choice of loader.
 */
package pl.teldetix.app

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.teldetix.app.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {

    /**
     * Assigned only after the session check in onCreate passes. When no session exists, the
     * activity finishes without ever inflating the layout.
     */
    internal lateinit var binding: ActivityMainBinding
    /**
     * Serves every list view and the archive pages. The calendar's day panel builds its own
     * separate AdapterWydarzen instead.
     */
    internal lateinit var adapter: AdapterWydarzen
    private lateinit var adapterKalendarz: AdapterKalendarz
    private lateinit var plannerAdapter: PlannerAdapter
    /**
     * Null when the dialog field was left blank. pokazDialogFiltrow sets both date filters, and
     * they go to zaladuj and archive page requests but not to calendar or planner loads.
     */
    private var filtrDataOd: String? = null
    private var filtrDataDo: String? = null
    /**
     * Zero-based archive page. Each full reload resets it to 0, zaladujWiecejArchiwum increments
     * it before a request, and a failed request rolls it back.
     */
    private var stronaPaginacji = 0
    /**
     * Mirrors the last response's hasMore flag. It gates both the "show more" button and
     * zaladujWiecejArchiwum.
     */
    private var hasMoreArchiwum = false
    /**
     * Pending debounced search. Every keystroke and every view switch cancels it, so an older
     * query cannot finish after a newer one.
     */
    private var szukajJob: Job? = null
    /**
     * Cleared on short input, on the clear button and on a view change. Going from true to false
     * on short input reloads the normal view list.
     */
    internal var szukajAktywne = false
    /**
     * Tracks only zaladuj. Archive pages, calendar loads and planner loads are not cancelled
     * through it.
     */
    private var zaladujJob: Job? = null
    /**
     * One of the tab keys ("aktywne", "dzis", "tydzien", "wszystkie", "kalendarz", "wspolne",
     * "udostepnione", "archiwum") or "planner". zaladuj sends it to pobierzWydarzenia as the view
     * name.
     */
    internal var aktualnyWidok = startowyWidok()
    /**
     * Starts false. sprawdzZaproszenia changes the filter bar and the adapter only when this value
     * flips.
     */
    private var maAktywneRelacje = false
    /**
     * Ensures the server's domyslny_widok is applied at most once per activity instance, on the
     * first onResume that gets a settings answer.
     */
    private var widokZainicjowany = false
    /**
     * Mutated in place by the previous and next month buttons. renderujMiesiac clones it before
     * moving to the first day.
     */
    private var wyswietlanyMiesiac: Calendar = Calendar.getInstance()
    /**
     * Events with a start date from the last calendar fetch. Month changes filter this cache
     * instead of fetching again.
     */
    private var wszystkieZdarzeniaKalendarza: List<Wydarzenie> = emptyList()
    /**
     * Anchor day of the planner, as yyyy-MM-dd. Locale.US keeps the digits ASCII so the string
     * matches event dataStart values.
     */
    private var plannerDate = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    /**
     * Span in days: 1, 2 or 3. The value 0 selects the month grid.
     */
    private var plannerDays = 1
    /**
     * Night and evening ranges use "HH:mm". These defaults cover hours 00–05 and 22–23 until
     * zastosujKonfigPlanera replaces them with server values.
     */
    private var plannerNocStart = "00:00"
    private var plannerNocKoniec = "05:59"
    private var plannerWieczorStart = "22:00"
    private var plannerWieczorKoniec = "23:59"
    /**
     * True hides the hour rows of the group and leaves only its header row.
     */
    private var plannerZwinietaNoc = true
    private var plannerZwinietyWieczor = true
    /**
     * Last planner response. Toggling a group rebuilds the rows from this list without another
     * request.
     */
    private var ostatnieWydarzeniaPlanera: List<Wydarzenie> = emptyList()
    /**
     * One of "wszystkie", "prywatne" or "wspolne". It is sent with list and planner loads, saved
     * to the server when chosen, and may be overwritten by the server value in onResume.
     */
    private var filtrWidocznosc = "wszystkie"

    internal val MSG_OFFLINE = "📴 Brak sieci — zapisano lokalnie, wyśle się gdy wróci"

    /**
     * Redirects to LoginActivity and returns before inflating anything when there is no session.
     * Otherwise it builds the UI, attaches every listener, selects the start view and schedules
     * background work.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!Sesja.czyZalogowany(this)) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Runs before the adapters exist, which is why odswiezIkonyWidocznosci checks
        // isInitialized.
        odswiezIkonyWidocznosci()

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED)
                requestPermissions(arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 1)
        }

        aktualizujPowitanie()

        // An IOException becomes a Blad result, so a missing network cannot crash this coroutine.
        // The name refreshes the greeting, and the user id is stored only when none is saved yet.
        lifecycleScope.launch {
            val r = try { ApiKlient.pobierzProfil(this@MainActivity) } catch (e: java.io.IOException) { Wynik.Blad("Brak sieci") }
            if (r is Wynik.Ok) {
                val imie = r.dane["imie"]
                if (!imie.isNullOrBlank()) { Sesja.zapiszImie(this@MainActivity, imie); aktualizujPowitanie() }
                val idStr = r.dane["id"]
                if (!idStr.isNullOrBlank() && Sesja.userId(this@MainActivity) == null)
                    Sesja.zapiszUserId(this@MainActivity, idStr.toInt())
            }
        }

        adapter = AdapterWydarzen()
        plannerAdapter = PlannerAdapter()
        binding.lista.layoutManager = LinearLayoutManager(this)
        binding.lista.layoutParams = binding.lista.layoutParams.apply {
            width = if (isPlaner()) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
        }
        binding.lista.adapter = if (isPlaner()) plannerAdapter else adapter
        // Pull-to-refresh reloads the planner when in planner view and the list otherwise.
        binding.swipe.setOnRefreshListener {
            if (isPlaner() && aktualnyWidok == "planner") zaladujPlanner() else zaladuj()
        }

        adapterKalendarz = AdapterKalendarz()
        // Seven columns, one per weekday. This matches the Monday-first blank-cell offset computed
        // in renderujMiesiac.
        binding.kalendarzGrid.layoutManager = GridLayoutManager(this, 7)
        binding.kalendarzGrid.adapter = adapterKalendarz
        adapterKalendarz.onClick = { cell -> pokazZdarzeniaDnia(cell) }
        // In planner mode the anchor date moves with the month, so the planner bar label follows
        // the grid.
        binding.btnPrevMiesiac.setOnClickListener {
            wyswietlanyMiesiac.add(Calendar.MONTH, -1)
            if (isPlaner()) { plannerDate = formatIso(wyswietlanyMiesiac); odswiezPlannerPasek() }
            renderujMiesiac()
        }
        binding.btnNextMiesiac.setOnClickListener {
            wyswietlanyMiesiac.add(Calendar.MONTH, 1)
            if (isPlaner()) { plannerDate = formatIso(wyswietlanyMiesiac); odswiezPlannerPasek() }
            renderujMiesiac()
        }

        // The query is trimmed first. Typing "a" cancels any pending search and does nothing more,
        // or reloads the view if a search was active. Typing "ab" starts a new SearchDebounceJob.
        binding.szukajInput.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                val q = s?.toString()?.trim() ?: ""
                binding.szukajClear.visibility = if (q.isNotEmpty()) View.VISIBLE else View.GONE
                szukajJob?.cancel()
                if (q.length < 2) { if (szukajAktywne) { szukajAktywne = false; zaladuj() }; return }
                szukajJob = lifecycleScope.launch { SearchDebounceJob(this@MainActivity, q).run() }
            }
        })
        // The keyboard's search action only hides the keyboard, because the watcher has already
        // started the search.
        binding.szukajInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
                (getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager)
                    .hideSoftInputFromWindow(binding.szukajInput.windowToken, 0)
                true
            } else false
        }
        // Clearing the text runs the watcher synchronously, and it may already call zaladuj. The
        // explicit zaladuj below then cancels that load through zaladujJob, so only one result is
        // shown.
        binding.szukajClear.setOnClickListener {
            binding.szukajInput.text.clear(); szukajAktywne = false
            (getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager)
                .hideSoftInputFromWindow(binding.szukajInput.windowToken, 0)
            zaladuj()
        }

        binding.btnFiltry.setOnClickListener { pokazDialogFiltrow() }
        binding.btnFiltrWszystkie.setOnClickListener { ustawFiltrWidocznosc("wszystkie") }
        binding.btnFiltrPrywatne.setOnClickListener { ustawFiltrWidocznosc("prywatne") }
        binding.btnFiltrWspolne.setOnClickListener { ustawFiltrWidocznosc("wspolne") }
        binding.btnPokazWiecej.setOnClickListener { zaladujWiecejArchiwum() }

        binding.tabAktywne.setOnClickListener { wybierzWidok("aktywne") }
        binding.tabDzis.setOnClickListener { wybierzWidok("dzis") }
        binding.tabTydzien.setOnClickListener { wybierzWidok("tydzien") }
        binding.tabWszystkie.setOnClickListener { wybierzWidok("wszystkie") }
        binding.tabKalendarz.setOnClickListener { wybierzWidok("kalendarz") }
        binding.tabWspolne.setOnClickListener { wybierzWidok("wspolne") }
        binding.tabUdostepnione.setOnClickListener { wybierzWidok("udostepnione") }
        binding.tabArchiwum.setOnClickListener { wybierzWidok("archiwum") }
        // Statistics opens another screen and does not change aktualnyWidok.
        binding.tabStatystyki.setOnClickListener { startActivity(Intent(this, StatystykiActivity::class.java)) }
        binding.btnUstawienia.setOnClickListener { startActivity(Intent(this, UstawieniaActivity::class.java)) }
        binding.btnProfil.setOnClickListener { startActivity(Intent(this, ProfilActivity::class.java)) }
        binding.btnChat.visibility = View.GONE
        AktualizacjaApp.skonfigurujLink(this, binding.btnWersja, binding.root)
        binding.btnDodaj.setOnClickListener { startActivity(Intent(this, DodajActivity::class.java)) }

        // Opened for a result so that onActivityResult can reload the current view when the
        // details screen reports a change.
        adapter.onClick = { w ->
            startActivityForResult(Intent(this, SzczegolyActivity::class.java).putExtra("wydarzenie_id", w.id), REQ_SZCZEGOLY)
        }
        plannerAdapter.onClick = { w ->
            startActivityForResult(Intent(this, SzczegolyActivity::class.java).putExtra("wydarzenie_id", w.id), REQ_SZCZEGOLY)
        }
        // Quick add passes the column date, a two-digit hour and the typed title straight to
        // dodajPlanner.
        plannerAdapter.onQuickAdd = { date, hour, title -> dodajPlanner(date, hour, title) }
        plannerAdapter.onToggleGroup = { group -> przelaczGrupePlanera(group) }

        // Must run before wybierzWidok, so the planner bar and its buttons exist when the first
        // load refreshes them.
        if (isPlaner()) konfigurujPlanerUi()

        // The first load uses the fixed start view. The first onResume may switch to the server
        // default afterwards.
        wybierzWidok(startowyWidok())
        zaplanujAutoUpdate()
        SyncWorker.zaplanujCyklicznie(this)
        rejestrujFcmToken()
        sprawdzAktualizacje()
    }

    /**
     * Uses the saved name first, then the login, then an empty string, so the greeting never
     * contains "null".
     */
    private fun aktualizujPowitanie() {
        binding.tytulUsera.text = "Witaj, ${Sesja.imie(this) ?: Sesja.login(this) ?: ""}"
    }

    private fun startowyWidok(): String = "aktywne"
    private fun isPlaner(): Boolean = false
    /**
     * Reloads only when SzczegolyActivity finished with RESULT_OK. It picks the loader from the
     * current view, the same way onResume does.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_SZCZEGOLY && resultCode == RESULT_OK) {
            if (isPlaner() && aktualnyWidok == "planner") zaladujPlanner() else if (aktualnyWidok == "kalendarz") zaladujKalendarz() else zaladuj()
        }
    }

    /**
     * Does nothing without a session, so no greeting, invitation check or settings request runs
     * for a logged-out user.
     */
    override fun onResume() {
        super.onResume()
        if (!Sesja.czyZalogowany(this)) return
        aktualizujPowitanie()
        sprawdzZaproszenia()
        // Each resume fetches user settings. It applies the icon set, syncs the visibility filter,
        // and on first success may switch to the default view. The return after wybierzWidok skips
        // the reload below, because wybierzWidok already loads. A failed fetch still marks the
        // view as initialized, so a later success never switches views suddenly.
        lifecycleScope.launch {
            val r = try { pobierzUstawieniaUzytkownika(this@MainActivity) } catch (e: java.io.IOException) { Wynik.Blad("Brak sieci") }
            if (r is Wynik.Ok) {
                IkonyWidocznosci.zastosuj(this@MainActivity, r.dane)
                odswiezIkonyWidocznosci()
                val fw = r.dane["filtr_widocznosc"]
                if (!fw.isNullOrBlank() && filtrWidocznosc != fw) { filtrWidocznosc = fw; aktualizujPrzyciskiFiltru() }
                if (isPlaner()) {
                    // "0" means expanded. Any other value, including "1", collapses the group.
                    r.dane["planner_zwinieta_noc"]?.let { plannerZwinietaNoc = it != "0" }
                    r.dane["planner_zwiniety_wieczor"]?.let { plannerZwinietyWieczor = it != "0" }
                }
                if (!widokZainicjowany) {
                    widokZainicjowany = true
                    val domyslny = r.dane["domyslny_widok"]?.takeIf { it.isNotBlank() } ?: "aktywne"
                    if (domyslny != aktualnyWidok) { wybierzWidok(domyslny); return@launch }
                }
            } else if (!widokZainicjowany) { widokZainicjowany = true }
            if (isPlaner() && aktualnyWidok == "planner") zaladujPlanner() else if (aktualnyWidok == "kalendarz") zaladujKalendarz() else zaladuj()
        }
    }

    /**
     * Counts pending invitations that the user did not start. For example, 1 gives the singular
     * text and 3 gives "Masz 3 zaproszenia". A failed request leaves the banner and filter bar
     * unchanged.
     */
    private fun sprawdzZaproszenia() {
        lifecycleScope.launch {
            val r = ApiKlient.pobierzRelacje(this@MainActivity)
            if (r is Wynik.Ok) {
                val oczekujace = r.dane.count { it.status == "oczekuje" && !it.jestemInicjatorem }
                if (oczekujace > 0) {
                    val tekst = if (oczekujace == 1) "📬 Masz zaproszenie do współpracy"
                                else "📬 Masz $oczekujace zaproszenia do współpracy"
                    binding.bannerTekst.text = tekst
                    binding.bannerZaproszenie.visibility = View.VISIBLE
                    binding.bannerBtn.setOnClickListener {
                        startActivity(Intent(this@MainActivity, UstawieniaActivity::class.java))
                    }
                } else {
                    binding.bannerZaproszenie.visibility = View.GONE
                }
                // Any active relation shows the visibility filter bar and tells the adapter. The
                // full redraw happens only when this flag changes.
                val aktywneRel = r.dane.any { it.status == "aktywna" }
                if (aktywneRel != maAktywneRelacje) {
                    maAktywneRelacje = aktywneRel
                    binding.kontenerFiltrWidocznosc.visibility = if (aktywneRel) View.VISIBLE else View.GONE
                    adapter.maAktywneRelacje = aktywneRel
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * State and reload happen first, so the list reacts at once. The server save runs afterwards
     * and its result is not checked.
     */
    private fun ustawFiltrWidocznosc(wartosc: String) {
        filtrWidocznosc = wartosc
        aktualizujPrzyciskiFiltru()
        zaladuj()
        lifecycleScope.launch { ApiKlient.zapiszUstawienieSerwer(this@MainActivity, "filtr_widocznosc", wartosc) }
    }

    /**
     * The button whose value matches filtrWidocznosc gets the light colour, and the other two get
     * the muted one.
     */
    private fun aktualizujPrzyciskiFiltru() {
        val aktywny = Color.parseColor("#e2e8f0")
        val nieaktywny = Color.parseColor("#64748b")
        binding.btnFiltrWszystkie.setTextColor(if (filtrWidocznosc == "wszystkie") aktywny else nieaktywny)
        binding.btnFiltrPrywatne.setTextColor(if (filtrWidocznosc == "prywatne") aktywny else nieaktywny)
        binding.btnFiltrWspolne.setTextColor(if (filtrWidocznosc == "wspolne") aktywny else nieaktywny)
    }

    /**
     * Labels come from IkonyWidocznosci. Adapters redraw only if they already exist, because
     * onCreate calls this before creating them.
     */
    private fun odswiezIkonyWidocznosci() {
        binding.btnFiltrPrywatne.text = IkonyWidocznosci.prywatnosci(this)
        binding.btnFiltrWspolne.text = IkonyWidocznosci.wspolpracy(this)
        binding.tabWspolne.text = "${IkonyWidocznosci.wspolpracy(this)} Wspólne"
        if (::adapter.isInitialized) adapter.notifyDataSetChanged()
        if (::plannerAdapter.isInitialized) plannerAdapter.notifyDataSetChanged()
    }

    /**
     * Any leftover search is cleared first, so the new view shows its own events and the default
     * empty-list text.
     */
    private fun wybierzWidok(w: String) {
        if (szukajAktywne || binding.szukajInput.text.isNotEmpty()) {
            szukajJob?.cancel(); szukajAktywne = false
            binding.szukajInput.text.clear(); binding.szukajClear.visibility = View.GONE
            binding.pusto.text = "Brak wydarzeń w tym widoku"
        }
        aktualnyWidok = w
        val isKal = w == "kalendarz"
        // Planner mode uses one adapter for every day span and returns early, so the tab alpha
        // updates below do not apply.
        if (isPlaner()) {
            binding.lista.adapter = plannerAdapter
            binding.kontenerListy.visibility = if (isKal) View.GONE else View.VISIBLE
            binding.kontenerKalendarza.visibility = if (isKal) View.VISIBLE else View.GONE
            odswiezPlannerPasek()
            if (isKal) {
                ustawMiesiacPlanera()
                zaladujKalendarz()
            } else {
                zaladujPlanner()
            }
            return
        }
        // The chosen tab is fully opaque and the rest are dimmed. Statistics is always dimmed
        // because it opens a separate screen.
        binding.tabAktywne.alpha = if (w == "aktywne") 1f else 0.5f
        binding.tabDzis.alpha = if (w == "dzis") 1f else 0.5f
        binding.tabTydzien.alpha = if (w == "tydzien") 1f else 0.5f
        binding.tabWszystkie.alpha = if (w == "wszystkie") 1f else 0.5f
        binding.tabKalendarz.alpha = if (isKal) 1f else 0.5f
        binding.tabWspolne.alpha = if (w == "wspolne") 1f else 0.5f
        binding.tabUdostepnione.alpha = if (w == "udostepnione") 1f else 0.5f
        binding.tabArchiwum.alpha = if (w == "archiwum") 1f else 0.5f
        binding.tabStatystyki.alpha = 0.5f
        binding.kontenerListy.visibility = if (isKal) View.GONE else View.VISIBLE
        binding.kontenerKalendarza.visibility = if (isKal) View.VISIBLE else View.GONE
        if (isKal) zaladujKalendarz() else zaladuj()
    }

    /**
     * Fetches the "wszystkie" view from page 0 with no date or visibility filter. Events without a
     * start date are dropped because they cannot sit in a day cell. Each call starts a new
     * coroutine, and nothing cancels the earlier one.
     */
    internal fun zaladujKalendarz() = lifecycleScope.launch {
        when (val r = withContext(Dispatchers.IO) { pobierzWydarzenia(this@MainActivity, "wszystkie", null, null, null, null, 0, null) }) {
            is Wynik.Ok -> { wszystkieZdarzeniaKalendarza = r.dane.lista.filter { it.dataStart != null }; renderujMiesiac() }
            is Wynik.Blad -> Toast.makeText(this@MainActivity, "Błąd: ${r.wiadomosc}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds blank leading cells and then one cell per day, with that day's events matched by
     * exact yyyy-MM-dd string. It also clears any selected day and hides the day panel.
     */
    private fun renderujMiesiac() {
        // The clone lets setting DAY_OF_MONTH to 1 leave the month shown in wyswietlanyMiesiac
        // untouched.
        val m = wyswietlanyMiesiac.clone() as Calendar
        val rok = m.get(Calendar.YEAR); val miesiac = m.get(Calendar.MONTH)
        val nazwy = arrayOf("Styczeń","Luty","Marzec","Kwiecień","Maj","Czerwiec","Lipiec","Sierpień","Wrzesień","Październik","Listopad","Grudzień")
        binding.tytulMiesiaca.text = "${nazwy[miesiac]} $rok"
        m.set(Calendar.DAY_OF_MONTH, 1)
        // Calendar numbers Sunday as 1 through Saturday as 7, so (x + 5) % 7 makes Monday 0 and
        // Sunday 6. A month starting on Wednesday (4) gets 9 % 7 = 2 blank cells.
        val pierwszyDzien = (m.get(Calendar.DAY_OF_WEEK) + 5) % 7
        val dniWMiesiacu = m.getActualMaximum(Calendar.DAY_OF_MONTH)
        val dzis = Calendar.getInstance()
        val komorki = mutableListOf<KalendarzCell>()
        repeat(pierwszyDzien) { komorki.add(KalendarzCell(0, null)) }
        for (d in 1..dniWMiesiacu) {
            val dataStr = "%04d-%02d-%02d".format(rok, miesiac + 1, d)
            val czyDzis = rok == dzis.get(Calendar.YEAR) && miesiac == dzis.get(Calendar.MONTH) && d == dzis.get(Calendar.DAY_OF_MONTH)
            komorki.add(KalendarzCell(d, dataStr, wszystkieZdarzeniaKalendarza.filter { it.dataStart == dataStr }, czyDzis))
        }
        adapterKalendarz.wybranyDzien = null
        adapterKalendarz.ustawDane(komorki)
        binding.kalendarzTytulDnia.visibility = View.GONE
        binding.kalendarzListaDnia.visibility = View.GONE
        binding.kalendarzPusto.visibility = View.GONE
    }

    /**
     * Marks the tapped cell, then shows either the empty message or a fresh list of that day's
     * events. Tapping an event here opens the action dialog, not the details screen.
     */
    private fun pokazZdarzeniaDnia(cell: KalendarzCell) {
        adapterKalendarz.wybranyDzien = cell.data
        adapterKalendarz.notifyDataSetChanged()
        if (cell.zdarzenia.isEmpty()) {
            binding.kalendarzTytulDnia.visibility = View.GONE
            binding.kalendarzListaDnia.visibility = View.GONE
            binding.kalendarzPusto.visibility = View.VISIBLE
        } else {
            binding.kalendarzPusto.visibility = View.GONE
            binding.kalendarzTytulDnia.text = cell.data ?: ""
            binding.kalendarzTytulDnia.visibility = View.VISIBLE
            val sub = AdapterWydarzen()
            sub.ustawDane(cell.zdarzenia)
            sub.onClick = { w -> pokazAkcje(w) }
            binding.kalendarzListaDnia.layoutManager = LinearLayoutManager(this)
            binding.kalendarzListaDnia.adapter = sub
            binding.kalendarzListaDnia.visibility = View.VISIBLE
        }
    }

    /**
     * A failed token task is ignored, and any exception thrown while reaching FirebaseMessaging is
     * swallowed, so token registration cannot stop onCreate.
     */
    private fun rejestrujFcmToken() {
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) HmmFirebaseService.rejestrujToken(this, task.result as String)
            }
        } catch (e: Exception) { }
    }

    /**
     * The first option, "done", is fixed. Each snooze preset adds one entry, and edit and delete
     * always close the list.
     */
    private fun pokazAkcje(w: Wydarzenie) {
        val presety = SnoozeManager.pobierz(this)
        val opcje = mutableListOf("✓ Zrobione")
        presety.forEach { opcje.add("💤 ${it.nazwa}") }
        opcje.add("✎ Edytuj")
        opcje.add("🗑 Usuń")
        // The index i follows opcje order: 0 is done, 1..n are the snooze presets, then edit, then
        // delete. PokazAkcjeAction receives the same preset list so it can map i back.
        AlertDialog.Builder(this).setTitle(w.tytul).setItems(opcje.toTypedArray()) { _, i ->
            lifecycleScope.launch { PokazAkcjeAction(i, this@MainActivity, w, presety).run() }
        }.show()
    }

    /**
     * A full reload drops back to page 0 and shows the spinner. The week view gets day headers,
     * and the archive shows "more" only when the server reports hasMore. The "Niezalogowany" error
     * sends the user to login. A cancelled job never reaches the spinner reset, but the newer job
     * that cancelled it does.
     */
    internal fun zaladuj() {
        if (isPlaner() && aktualnyWidok == "planner") { zaladujPlanner(); return }
        stronaPaginacji = 0; hasMoreArchiwum = false
        binding.btnPokazWiecej.visibility = View.GONE
        binding.swipe.isRefreshing = true
        // Nowsze wczytanie przerywa starsze, żeby spóźniona odpowiedź nie nadpisała listy.
        zaladujJob?.cancel()
        zaladujJob = lifecycleScope.launch {
            when (val r = withContext(Dispatchers.IO) { pobierzWydarzenia(this@MainActivity, aktualnyWidok, null, null, filtrDataOd, filtrDataDo, 0, filtrWidocznosc) }) {
                is Wynik.Ok -> {
                    if (aktualnyWidok == "tydzien") adapter.ustawDaneZNaglowkami(grupujPoDniach(r.dane.lista))
                    else adapter.ustawDane(r.dane.lista)
                    hasMoreArchiwum = r.dane.hasMore
                    binding.pusto.text = "Brak wydarzeń w tym widoku"
                    binding.pusto.visibility = if (r.dane.lista.isEmpty()) View.VISIBLE else View.GONE
                    if (aktualnyWidok == "archiwum" && r.dane.hasMore) binding.btnPokazWiecej.visibility = View.VISIBLE
                }
                is Wynik.Blad -> {
                    Toast.makeText(this@MainActivity, "Błąd: ${r.wiadomosc}", Toast.LENGTH_SHORT).show()
                    if (r.wiadomosc == "Niezalogowany") { startActivity(Intent(this@MainActivity, LoginActivity::class.java)); finish() }
                }
            }
            binding.swipe.isRefreshing = false
        }
    }

    /**
     * The page number is raised before the request and lowered on error, so a retry asks for the
     * same page. For example, after page 0, a tap requests page 1, and a failure returns the
     * counter to 0. New rows are appended, not replaced.
     */
    private fun zaladujWiecejArchiwum() {
        if (!hasMoreArchiwum) return
        stronaPaginacji++
        lifecycleScope.launch {
            when (val r = withContext(Dispatchers.IO) { pobierzWydarzenia(this@MainActivity, "archiwum", null, null, filtrDataOd, filtrDataDo, stronaPaginacji, filtrWidocznosc) }) {
                is Wynik.Ok -> { adapter.appendDane(r.dane.lista); hasMoreArchiwum = r.dane.hasMore; binding.btnPokazWiecej.visibility = if (r.dane.hasMore) View.VISIBLE else View.GONE }
                is Wynik.Blad -> { stronaPaginacji--; Toast.makeText(this@MainActivity, "Błąd: ${r.wiadomosc}", Toast.LENGTH_SHORT).show() }
            }
        }
    }

    /**
     * Swaps the tab strip and search bar for the planner bar. "Today" keeps month mode when
     * plannerDays is 0.
     */
    private fun konfigurujPlanerUi() {
        binding.tabsScroll.visibility = View.GONE
        binding.searchBar.visibility = View.GONE
        binding.plannerBar.visibility = View.VISIBLE
        binding.btnPokazWiecej.visibility = View.GONE
        binding.plannerPrev.setOnClickListener { przesunPlanner(-1) }
        binding.plannerToday.setOnClickListener {
            plannerDate = dzisiajIso()
            wybierzWidok(if (plannerDays == 0) "kalendarz" else "planner")
        }
        binding.plannerNext.setOnClickListener { przesunPlanner(1) }
        binding.plannerMode1.setOnClickListener { ustawPlannerDni(1) }
        binding.plannerMode2.setOnClickListener { ustawPlannerDni(2) }
        binding.plannerMode3.setOnClickListener { ustawPlannerDni(3) }
        binding.plannerModeMonth.setOnClickListener { ustawPlannerDni(0) }
    }

    // 0 dni oznacza widok miesiąca
    private fun ustawPlannerDni(dni: Int) {
        plannerDays = dni
        wybierzWidok(if (dni == 0) "kalendarz" else "planner")
    }

    /**
     * Month mode shifts the anchor by one month. Otherwise the step equals the span, so a 3-day
     * window centred on day D moves to D+3 and windows never overlap. Span 1 and any other value
     * step one day.
     */
    private fun przesunPlanner(kierunek: Int) {
        if (plannerDays == 0) {
            val cal = parseIso(plannerDate)
            cal.add(Calendar.MONTH, kierunek)
            plannerDate = formatIso(cal)
            wybierzWidok("kalendarz")
            return
        }
        val krok = when (plannerDays) {
            2 -> 2
            3 -> 3
            else -> 1
        }
        plannerDate = dodajDni(plannerDate, krok * kierunek)
        wybierzWidok("planner")
    }

    /**
     * Loads the visible date range through the "planner" view. Server planner config is applied
     * before rows are built, because plannerRows reads the group ranges. The empty message stays
     * hidden since the hour grid is always drawn.
     */
    private fun zaladujPlanner() {
        stronaPaginacji = 0; hasMoreArchiwum = false
        binding.btnPokazWiecej.visibility = View.GONE
        binding.swipe.isRefreshing = true
        odswiezPlannerPasek()
        val zakres = plannerZakres()
        lifecycleScope.launch {
            when (val r = withContext(Dispatchers.IO) { pobierzWydarzenia(this@MainActivity, "planner", null, null, zakres.first, zakres.second, 0, filtrWidocznosc) }) {
                is Wynik.Ok -> {
                    r.dane.plannerConfig?.let { zastosujKonfigPlanera(it) }
                    ostatnieWydarzeniaPlanera = r.dane.lista
                    plannerAdapter.submit(plannerRows(r.dane.lista))
                    binding.pusto.visibility = View.GONE
                }
                is Wynik.Blad -> {
                    Toast.makeText(this@MainActivity, "Błąd: ${r.wiadomosc}", Toast.LENGTH_SHORT).show()
                    if (r.wiadomosc == "Niezalogowany") { startActivity(Intent(this@MainActivity, LoginActivity::class.java)); finish() }
                }
            }
            binding.swipe.isRefreshing = false
        }
    }

    /**
     * Row order is a header, then one row of untimed events if there are any, then for hours 00–23
     * a group header at the first hour of each group, plus an hour row unless that group is
     * collapsed. With the default settings, a collapsed night shows one group row in place of
     * hours 00–05, and hours 06–21 are plain.
     */
    private fun plannerRows(lista: List<Wydarzenie>): List<PlannerAdapter.Row> {
        val rows = mutableListOf<PlannerAdapter.Row>()
        val dni = plannerDniWidoku()
        val columns = dni.map { PlannerAdapter.DayColumn(it, formatujDateKrotko(it)) }
        // Events are keyed by exact dataStart. Days in the range with no events get empty lists in
        // every row.
        val poDacie = lista.filter { it.dataStart != null }.groupBy { it.dataStart ?: "" }
        rows.add(PlannerAdapter.Row.Header(columns))

        val bezGodziny = LinkedHashMap<String, List<Wydarzenie>>()
        for (data in dni) {
            // Untimed entries are sorted by godzinaStart and then title. Only the untimed entries
            // from this sorted list are kept for the floating row.
            val wydarzeniaDnia = (poDacie[data] ?: emptyList())
                .sortedWith(compareBy<Wydarzenie> { it.godzinaStart }.thenBy { it.tytul })
            bezGodziny[data] = wydarzeniaDnia.filter { it.godzinaStart.isNullOrBlank() }
        }
        if (bezGodziny.values.any { it.isNotEmpty() }) {
            rows.add(PlannerAdapter.Row.Floating(columns, bezGodziny))
        }

        // Grupy (noc, wieczór) mają jeden wiersz nagłówka; zwinięte ukrywają swoje godziny
        val wyrenderowaneGrupy = LinkedHashSet<String>()
        for (h in 0 until 24) {
            val godzina = "%02d".format(h)
            val grupa = grupaGodzinyPlanera(godzina)
            if (grupa != null && !wyrenderowaneGrupy.contains(grupa)) {
                wyrenderowaneGrupy.add(grupa)
                val godzinoweGrupy = godzinyGrupyPlanera(grupa)
                // A group row collects, for each day, every timed event whose first two characters
                // of godzinaStart fall in any hour of that group. This lets a collapsed group
                // still show its events.
                val zdarzeniaGrupy = dni.associateWith { data ->
                    (poDacie[data] ?: emptyList()).filter {
                        !it.godzinaStart.isNullOrBlank() && godzinoweGrupy.contains(it.godzinaStart?.take(2))
                    }
                }
                rows.add(PlannerAdapter.Row.Group(columns, grupa, czyGrupaPlaneraZwinieta(grupa), zdarzeniaGrupy))
            }
            if (grupa == null || !czyGrupaPlaneraZwinieta(grupa)) {
                val godzinowe = dni.associateWith { data ->
                    (poDacie[data] ?: emptyList())
                        .filter { it.godzinaStart?.take(2) == godzina }
                        .sortedBy { it.godzinaStart }
                }
                rows.add(PlannerAdapter.Row.Hour(columns, godzina, godzinowe))
            }
        }
        return rows
    }

    /**
     * Copies every range and collapse flag from the server, replacing local values, including a
     * toggle not yet saved.
     */
    private fun zastosujKonfigPlanera(config: PlannerConfig) {
        plannerNocStart = config.nocStart
        plannerNocKoniec = config.nocKoniec
        plannerWieczorStart = config.wieczorStart
        plannerWieczorKoniec = config.wieczorKoniec
        plannerZwinietaNoc = config.zwinietaNoc
        plannerZwinietyWieczor = config.zwinietyWieczor
    }

    /**
     * Any group name other than "noc" toggles the evening. Rows are rebuilt from the cached list
     * at once, and the setting is then saved through PrzelaczGrupePlaneraAction.
     */
    private fun przelaczGrupePlanera(grupa: String) {
        if (grupa == "noc") {
            plannerZwinietaNoc = !plannerZwinietaNoc
        } else {
            plannerZwinietyWieczor = !plannerZwinietyWieczor
        }
        plannerAdapter.submit(plannerRows(ostatnieWydarzeniaPlanera))
        lifecycleScope.launch { PrzelaczGrupePlaneraAction(grupa, this@MainActivity).run() }
    }

    internal fun czyGrupaPlaneraZwinieta(grupa: String): Boolean =
        if (grupa == "noc") plannerZwinietaNoc else plannerZwinietyWieczor

    /**
     * Night is tested first, so an hour inside both ranges belongs to night.
     */
    private fun grupaGodzinyPlanera(godzina: String): String? {
        if (godzinaWZakresie(godzina, plannerNocStart, plannerNocKoniec)) return "noc"
        if (godzinaWZakresie(godzina, plannerWieczorStart, plannerWieczorKoniec)) return "wieczor"
        return null
    }

    private fun godzinyGrupyPlanera(grupa: String): List<String> =
        (0..23).map { "%02d".format(it) }.filter { grupaGodzinyPlanera(it) == grupa }

    /**
     * An hour counts when any of its 60 minutes overlaps the range. With 22:00–23:59, the range is
     * minutes 1320–1439, and hour 22 (1320–1379) matches. With a wrapped 22:00–05:59, the start
     * (1320) is greater than the end (359). Hour 3 (180) then matches through the second test, and
     * hour 12 (720–779) fails both tests.
     */
    private fun godzinaWZakresie(godzina: String, start: String, koniec: String): Boolean {
        val h = godzina.toIntOrNull() ?: return false
        val hourStart = h * 60
        val hourEnd = hourStart + 59
        val rangeStart = minutaPlanera(start)
        val rangeEnd = minutaPlanera(koniec)
        return if (rangeStart <= rangeEnd) {
            hourStart <= rangeEnd && hourEnd >= rangeStart
        } else {
            // zakres przechodzący przez północ
            (hourEnd >= rangeStart && hourStart <= 1439) || hourStart <= rangeEnd
        }
    }

    // "HH:mm" -> minuta doby
    private fun minutaPlanera(value: String): Int {
        // Out-of-range parts are clamped and missing or non-numeric parts become 0. So "25:70"
        // gives 1439 and "7" gives 420.
        val parts = value.split(":")
        val h = parts.getOrNull(0)?.toIntOrNull()?.coerceIn(0, 23) ?: 0
        val m = parts.getOrNull(1)?.toIntOrNull()?.coerceIn(0, 59) ?: 0
        return h * 60 + m
    }

    /**
     * New items are shared only when the filter is "wspolne". "wszystkie" and "prywatne" both
     * create private items. The hour becomes "HH:00", and the planner reloads on success.
     */
    private fun dodajPlanner(data: String, godzina: String, tytul: String) {
        lifecycleScope.launch {
            val widocznosc = if (filtrWidocznosc == "wspolne") "wspolne" else "prywatne"
            when (val r = withContext(Dispatchers.IO) { dodajStrukturalnie(this@MainActivity, tytul, data, "$godzina:00", widocznosc) }) {
                is Wynik.Ok -> {
                    Toast.makeText(this@MainActivity, "Dodano", Toast.LENGTH_SHORT).show()
                    zaladujPlanner()
                }
                is Wynik.Blad -> Toast.makeText(this@MainActivity, "Błąd: ${r.wiadomosc}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The label shows the month name in month mode, a day header for a single day, or "dd.MM -
     * dd.MM" for a range.
     */
    private fun odswiezPlannerPasek() {
        if (!isPlaner()) return
        val zakres = plannerZakres()
        binding.plannerDateLabel.text = when {
            plannerDays == 0 -> formatujMiesiacPlanera()
            zakres.first == zakres.second -> formatujNaglowekDnia(zakres.first)
            else -> "${formatujDateKrotko(zakres.first)} - ${formatujDateKrotko(zakres.second)}"
        }
        ustawPrzyciskTrybu(binding.plannerMode1, plannerDays == 1)
        ustawPrzyciskTrybu(binding.plannerMode2, plannerDays == 2)
        ustawPrzyciskTrybu(binding.plannerMode3, plannerDays == 3)
        ustawPrzyciskTrybu(binding.plannerModeMonth, plannerDays == 0)
    }

    private fun ustawPrzyciskTrybu(v: TextView, aktywny: Boolean) {
        v.setTextColor(Color.parseColor(if (aktywny) "#ffffff" else "#94a3b8"))
        v.setBackgroundColor(Color.parseColor(if (aktywny) "#2563eb" else "#0f172a"))
    }

    /**
     * Replaces the calendar object, so the month grid opens on the month that contains
     * plannerDate.
     */
    private fun ustawMiesiacPlanera() {
        wyswietlanyMiesiac = parseIso(plannerDate)
    }

    /**
     * The 2-day span starts at the anchor, the 3-day span is centred on it, and every other value,
     * including month mode, returns just the anchor day.
     */
    private fun plannerZakres(): Pair<String, String> = when (plannerDays) {
        2 -> plannerDate to dodajDni(plannerDate, 1)
        3 -> dodajDni(plannerDate, -1) to dodajDni(plannerDate, 1)
        else -> plannerDate to plannerDate
    }

    /**
     * Walks from the first to the last day inclusive. Both ends are parsed to midnight, so after()
     * stops exactly past the end day.
     */
    private fun plannerDniWidoku(): List<String> {
        val zakres = plannerZakres()
        val dni = mutableListOf<String>()
        val cal = parseIso(zakres.first)
        val koniec = parseIso(zakres.second)
        while (!cal.after(koniec)) {
            dni.add(formatIso(cal))
            cal.add(Calendar.DAY_OF_YEAR, 1)
        }
        return dni
    }

    /**
     * Locale.US keeps ISO dates in ASCII digits, matching the strings that events and the planner
     * compare against.
     */
    private fun dzisiajIso(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    private fun parseIso(data: String): Calendar {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // SimpleDateFormat.parse throws ParseException on an unparseable string, and it is lenient
        // by default, so an out-of-range day rolls into the next month.
        return Calendar.getInstance().apply { time = sdf.parse(data) ?: Date() }
    }

    private fun formatIso(cal: Calendar): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.time)

    private fun dodajDni(data: String, dni: Int): String {
        val cal = parseIso(data)
        cal.add(Calendar.DAY_OF_YEAR, dni)
        return formatIso(cal)
    }

    /**
     * Gives "dd.MM", so day 5 of March prints "05.03". It falls back to the raw string if parsing
     * throws.
     */
    private fun formatujDateKrotko(data: String): String {
        return try {
            val cal = parseIso(data)
            "%02d.%02d".format(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1)
        } catch (e: Exception) { data }
    }

    private fun formatujMiesiacPlanera(): String {
        val cal = parseIso(plannerDate)
        val nazwy = arrayOf("Styczeń","Luty","Marzec","Kwiecień","Maj","Czerwiec","Lipiec","Sierpień","Wrzesień","Październik","Listopad","Grudzień")
        return "${nazwy[cal.get(Calendar.MONTH)]} ${cal.get(Calendar.YEAR)}"
    }

    /**
     * The entered text is not validated and goes to the server as typed. Blank fields become null.
     * A dot is added to the button label while either date is set, and both "apply" and "clear"
     * reload through zaladuj.
     */
    private fun pokazDialogFiltrow() {
        val layout = android.widget.LinearLayout(this)
        layout.orientation = android.widget.LinearLayout.VERTICAL
        layout.setPadding(dp(20), dp(8), dp(20), dp(8))
        val etOd = android.widget.EditText(this); etOd.hint = "Data od (yyyy-MM-dd)"; etOd.setText(filtrDataOd ?: "")
        etOd.layoutParams = android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT).apply { bottomMargin = dp(8) }
        val etDo = android.widget.EditText(this); etDo.hint = "Data do (yyyy-MM-dd)"; etDo.setText(filtrDataDo ?: "")
        layout.addView(etOd); layout.addView(etDo)
        AlertDialog.Builder(this).setTitle("Filtry")
            .setView(layout)
            .setPositiveButton("Zastosuj") { _, _ -> filtrDataOd = etOd.text.toString().trim().takeIf { it.isNotEmpty() }; filtrDataDo = etDo.text.toString().trim().takeIf { it.isNotEmpty() }; val maFiltry = filtrDataOd != null || filtrDataDo != null; binding.btnFiltry.text = if (maFiltry) "⚙●" else "⚙"; zaladuj() }
            .setNeutralButton("Wyczyść") { _, _ -> filtrDataOd = null; filtrDataDo = null; binding.btnFiltry.text = "⚙"; zaladuj() }
            .setNegativeButton("Anuluj", null).show()
    }

    /**
     * The update snackbar appears only when the server reports a versionCode above 78. It stays
     * until dismissed and is anchored above the add button. The "latest version" toast appears
     * only when reczne is true.
     */
    private fun sprawdzAktualizacje(reczne: Boolean = false) {
        lifecycleScope.launch {
            val r = try { ApiKlient.sprawdzWersje() } catch (e: java.io.IOException) { Wynik.Blad("Brak sieci") }
            if (r is Wynik.Ok && r.dane.versionCode > 78) {
                val info = r.dane
                Snackbar.make(binding.root, "Nowa wersja ${info.versionName} dostępna!", Snackbar.LENGTH_INDEFINITE)
                    .setAnchorView(binding.btnDodaj)
                    .setAction("Pobierz") { AktualizacjaApp.pobierz(this@MainActivity, info) }
                    .show()
            } else if (reczne) {
                Toast.makeText(this@MainActivity, "Posiadasz najnowszą wersję aplikacji.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The download URL is Konfig.serwisUrl followed by the server's relative path. The file goes
     * to the app's external Downloads folder, and a receiver bound to this download id is
     * registered for the completion broadcast. From API 33 that receiver must state
     * RECEIVER_NOT_EXPORTED.
     */
    private fun pobierzAktualizacje(info: WersjaInfo) {
        val url = "${Konfig.serwisUrl}${info.url}"
        val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val req = DownloadManager.Request(Uri.parse(url)).apply {
            setTitle("${getString(R.string.update_nazwa)} — aktualizacja ${info.versionName}")
            setDescription("Pobieranie...")
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setMimeType("application/vnd.android.package-archive")
            setDestinationInExternalFilesDir(this@MainActivity, Environment.DIRECTORY_DOWNLOADS, getString(R.string.update_apk_filename))
        }
        val id = dm.enqueue(req)
        Toast.makeText(this, "Pobieranie aktualizacji...", Toast.LENGTH_SHORT).show()
        val receiver = UpdateDownloadReceiver(id, dm, this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        }
    }

    private fun zaplanujAutoUpdate() = UpdateWorker.zaplanujCyklicznie(this)

    /**
     * Expects events already ordered by date, and adds a header whenever the date differs from the
     * previous event's. For example, D1, D1, null, D2 becomes header D1, two events, "Bez
     * terminu", one event, header D2, one event. Undated events at the very start get no header.
     */
    private fun grupujPoDniach(lista: List<Wydarzenie>): List<AdapterWydarzen.ListItem> {
        if (lista.isEmpty()) return emptyList()
        val wynik = mutableListOf<AdapterWydarzen.ListItem>()
        var ostatniaData: String? = null
        for (w in lista) {
            val data = w.dataStart
            if (data != null && data != ostatniaData) {
                ostatniaData = data
                wynik.add(AdapterWydarzen.ListItem.Naglowek(formatujNaglowekDnia(data)))
            } else if (data == null && ostatniaData != null) {
                ostatniaData = null
                wynik.add(AdapterWydarzen.ListItem.Naglowek("Bez terminu"))
            }
            wynik.add(AdapterWydarzen.ListItem.Pozycja(w))
        }
        return wynik
    }

    /**
     * Builds "weekday, day genitive-month" in Polish, with "Dziś —" or "Jutro —" in front for
     * today and tomorrow. The month array starts with an empty entry so the zero-based month plus
     * one indexes it directly. It returns the input unchanged if parsing fails.
     */
    private fun formatujNaglowekDnia(data: String): String {
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale("pl", "PL"))
            val d = sdf.parse(data) ?: return data
            val cal = Calendar.getInstance().apply { time = d }
            val dzis = Calendar.getInstance()
            val jutro = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }
            val dniTygodnia = arrayOf("Niedziela","Poniedziałek","Wtorek","Środa","Czwartek","Piątek","Sobota")
            val miesiace = arrayOf("","stycznia","lutego","marca","kwietnia","maja","czerwca","lipca","sierpnia","września","października","listopada","grudnia")
            val dow = dniTygodnia[cal.get(Calendar.DAY_OF_WEEK) - 1]
            val dzien = cal.get(Calendar.DAY_OF_MONTH)
            val miesiac = miesiace[cal.get(Calendar.MONTH) + 1]
            val base = "$dow, $dzien $miesiac"
            when {
                cal.isSameDay(dzis) -> "Dziś — $base"
                cal.isSameDay(jutro) -> "Jutro — $base"
                else -> base
            }
        } catch (e: Exception) { data }
    }

    /**
     * Compares year and day of year, so the time of day is ignored.
     */
    private fun Calendar.isSameDay(other: Calendar) =
        get(Calendar.YEAR) == other.get(Calendar.YEAR) &&
        get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)

    /**
     * Converts dp to pixels and truncates. At density 2.75, dp(8) gives 22.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    companion object {
        // Request code for the details screen. onActivityResult reloads only for this code.
        private const val REQ_SZCZEGOLY = 42
    }
}
