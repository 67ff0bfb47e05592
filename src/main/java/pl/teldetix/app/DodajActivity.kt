/*
 * Shows one screen that either adds a new event from free text or edits an existing one, with the
 * mode picked once in onCreate from the "edytuj_id" extra. In add mode it loads recurrence rules
 * and reminder intervals from the server into spinners and a two-column tile grid, and a tile tap
 * creates an undated event and attaches an absolute reminder to it. In edit mode it fills the
 * fields from the fetched event. Saves run in lifecycleScope coroutines: an IOException, or a
 * missing session on an add, turns the operation into a JSON entry in KolejkaOffline and schedules
 * SyncWorker. Every successful or queued save refreshes the home-screen widgets before the screen
 * closes or opens the event.
 */
package pl.teldetix.app

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import pl.teldetix.app.databinding.ActivityDodajBinding

/**
 * Dodawanie i edycja wydarzenia.
 * Gdy podano "edytuj_id", wczytuje wydarzenie i zapisuje zmiany zamiast tworzyć nowe.
 */
class DodajActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any other member reads it, and every view access in the class goes
     * through it.
     */
    private lateinit var binding: ActivityDodajBinding
    /**
     * 0 means add mode and any value above 0 is the id of the event being edited; onResume, zapisz
     * and obsluzBladZapisu all branch on it.
     */
    private var edytujId = 0
    /**
     * Sent with every add and written into every offline add entry; it changes only through
     * ustawWidocznosc, which keeps the button colours in step with it.
     */
    private var wybranaWidocznosc = "prywatne"

    /**
     * Shared toast text for every path that queues an operation instead of sending it.
     */
    private val MSG_OFFLINE = "Zapisano lokalnie. Wyśle się po zalogowaniu i odzyskaniu internetu."

    // Powtarzalność w trybie edycji (id = typ_powtarzalnosci z encji Wydarzenie)
    private val spinnerCyklIds = listOf(1, 2, 5, 3, 6, 8)
    /**
     * Index-aligned with spinnerCyklIds, so position 3 ("Co X dni") maps to id 3. That is the only
     * id that shows the days field and the only one that gets a co_dni config on save.
     */
    private val spinnerCyklNames = listOf("Jednorazowe", "Codziennie", "Co tydzień", "Co X dni", "Co miesiąc", "Co rok")
    /**
     * Empty until zaladujDodatkoweOpcje finishes, and it stays empty when that request fails;
     * zastosujDodatkoweOpcje then skips the recurrence rule.
     */
    private var reguly: List<ReguleRegularnosci> = emptyList()
    /**
     * Reminder intervals in minutes, shared by the spinner, the tile grid and the tile highlight,
     * which all depend on this one order.
     */
    private var interwaly: List<Int> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDodajBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Labels are set here from the current state, and sprawdzRelacjeIPokazPrzelacznik sets
        // them again after applying user settings.
        odswiezEtykietyWidocznosci()

        // Spinner powtarzalności (widoczny tylko w trybie edycji)
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerCyklNames)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerCykl.adapter = adapter
        binding.spinnerCykl.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: View?, pos: Int, id: Long) {
                // Checks the id at the position, not the position itself, so the days field stays
                // tied to id 3 as long as both lists are reordered together.
                binding.layoutCoXDni.visibility = if (spinnerCyklIds[pos] == 3) View.VISIBLE else View.GONE
            }
            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
        }

        // A missing extra yields 0, which selects add mode.
        edytujId = intent.getIntExtra("edytuj_id", 0)
        if (edytujId > 0) {
            binding.tytulEkranu.text = "Edytuj wydarzenie"
            binding.btnZapisz.text = "Zapisz zmiany"
            binding.eTekst.hint = "Tytuł przypomnienia"
            // The offline hint is hidden for edits, and onResume only updates it while edytujId is
            // 0.
            binding.infoTrybOffline.visibility = View.GONE
            binding.layoutEdycji.visibility = View.VISIBLE
            // The rule and reminder options belong to add mode; edit mode shows layoutEdycji
            // instead.
            binding.layoutDodatkoweOpcje.visibility = View.GONE
            wczytajDoEdycji()
        } else {
            binding.tytulEkranu.text = "Nowe zadanie"
            aktualizujInfoTrybuOffline()
            binding.layoutEdycji.visibility = View.GONE
            binding.layoutDodatkoweOpcje.visibility = View.VISIBLE
            // Both calls start their own coroutines, so the visibility switch and the option lists
            // load independently of each other.
            sprawdzRelacjeIPokazPrzelacznik()
            zaladujDodatkoweOpcje()
        }

        binding.btnPrywatne.setOnClickListener { ustawWidocznosc("prywatne") }
        binding.btnWspolneWidocznosc.setOnClickListener { ustawWidocznosc("wspolne") }

        binding.btnZapisz.setOnClickListener { zapisz() }
        binding.btnAnuluj.setOnClickListener { finish() }
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front instead of stacking
        // a new one on top.
        binding.btnPrzejdzDoAplikacji.setOnClickListener {
            startActivity(
                Intent(this, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
            finish()
        }

        // Toggle rozwijania dodatkowych opcji
        binding.switchCykliczne.setOnCheckedChangeListener { _, checked ->
            binding.spinnerReguly.visibility = if (checked) View.VISIBLE else View.GONE
        }
        // Like the recurrence switch, this only toggles the spinner's visibility;
        // zastosujDodatkoweOpcje reads the switch state, not the visibility.
        binding.switchAlertPrzed.setOnCheckedChangeListener { _, checked ->
            binding.spinnerInterwaly.visibility = if (checked) View.VISIBLE else View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Connectivity is checked again each time the screen returns, so the hint follows network
        // changes made while the app was away.
        if (edytujId == 0) {
            aktualizujInfoTrybuOffline()
        }
    }

    // ====================================================================
    // DODATKOWE OPCJE — reguły + interwały z API
    // ====================================================================
    private fun zaladujDodatkoweOpcje() {
        // Rules are fully loaded and shown before intervals are requested, because both steps run
        // one after the other in a single coroutine.
        lifecycleScope.launch {
            // Reguły regularności
            // Bez sieci (IOException) jak przy błędzie: lista zostaje pusta.
            val rr = try { ApiKlient.pobierzReguly(this@DodajActivity) } catch (e: IOException) { Wynik.Blad(e.message ?: "") }
            // Any non-Ok result, including the Blad built from a caught IOException, leaves reguly
            // empty. The spinner then shows one placeholder entry that maps to no rule.
            reguly = if (rr is Wynik.Ok) rr.dane else emptyList()
            val nazwyReguly = if (reguly.isEmpty())
                listOf("(brak reguł — dodaj w ustawieniach na app.example)")
            else
                reguly.map { formatujRegule(it) }
            val adapterR = ArrayAdapter(this@DodajActivity, android.R.layout.simple_spinner_item, nazwyReguly)
            adapterR.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            binding.spinnerReguly.adapter = adapterR

            // Interwały przypomnienia (minuty)
            val ri = try { pobierzInterwaly(this@DodajActivity) } catch (e: IOException) { Wynik.Blad(e.message ?: "") }
            // Unlike the rules, a failed interval request falls back to a fixed list of eight
            // values, so the tiles and spinner still have entries.
            interwaly = if (ri is Wynik.Ok) ri.dane else listOf(15, 30, 45, 60, 120, 360, 720, 1440)
            val nazwyInt = interwaly.map { formatujMinuty(it) }
            val adapterI = ArrayAdapter(this@DodajActivity, android.R.layout.simple_spinner_item, nazwyInt)
            adapterI.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            binding.spinnerInterwaly.adapter = adapterI

            // Runs only after interwaly is assigned, because each tile captures its minutes value
            // from that list.
            renderujKafelkiAlertZa()
        }
    }

    /**
     * Integer division truncates: 45 gives "45 min", 90 gives "1 godz." and 2000 gives "1 dni".
     */
    private fun formatujMinuty(m: Int): String = when {
        m < 60 -> "$m min"
        m < 1440 -> "${m / 60} godz."
        else -> "${m / 1440} dni"
    }

    /** Buduje siatkę kafelków "Przypomnij za X", 2 kolumny, w kolejności interwalow. */
    private fun renderujKafelkiAlertZa() {
        // Cleared first so that building the grid again does not append a second copy.
        binding.kontenerAlertZa.removeAllViews()
        // chunked(2) makes rows of two. Eight intervals give four full rows, and an odd count
        // leaves a last row with one tile.
        interwaly.chunked(2).forEach { wierszInterwalow ->
            val wiersz = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { bottomMargin = dp(8) }
            }
            wierszInterwalow.forEachIndexed { idx, minuty ->
                val kafelek = TextView(this).apply {
                    text = formatujMinuty(minuty)
                    textSize = 14f
                    gravity = android.view.Gravity.CENTER
                    setTextColor(Color.parseColor("#e2e8f0"))
                    setBackgroundColor(Color.parseColor("#1e293b"))
                    setPadding(dp(10), dp(12), dp(10), dp(12))
                    // Each tile captures its own minutes value, so the tap handler does not depend
                    // on the tile's position.
                    setOnClickListener { dodajSzybkieZa(minuty) }
                    // Width 0 with weight 1 splits a row evenly; only the first tile of a two-tile
                    // row gets the end margin that forms the gap.
                    layoutParams = LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
                    ).apply { if (idx == 0 && wierszInterwalow.size > 1) marginEnd = dp(8) }
                }
                wiersz.addView(kafelek)
            }
            // A weighted empty spacer keeps a lone last tile at half width, matching the tiles
            // above it.
            if (wierszInterwalow.size == 1) {
                wiersz.addView(View(this), LinearLayout.LayoutParams(0, 1, 1f))
            }
            binding.kontenerAlertZa.addView(wiersz)
        }
    }

    /** Szybkie dodanie bez terminu z przypomnieniem za X minut od teraz. */
    private fun dodajSzybkieZa(minuty: Int) {
        // A blank field falls back to a default title, so a tile tap works without typed text.
        val tytul = binding.eTekst.text.toString().trim().ifEmpty { "Przypomnienie" }
        // Alarm time is now plus the chosen minutes, with seconds cleared. For example, 14:37:52
        // plus 30 gives 15:07:00, and crossing midnight also moves the date.
        val alarm = java.util.Calendar.getInstance().apply {
            add(java.util.Calendar.MINUTE, minuty)
            set(java.util.Calendar.SECOND, 0)
            set(java.util.Calendar.MILLISECOND, 0)
        }
        // Locale.US keeps the date and time strings in ASCII digits whatever the device locale is.
        val data = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(alarm.time)
        val godzina = java.text.SimpleDateFormat("HH:mm", java.util.Locale.US).format(alarm.time)
        // Tiles and the save button are locked before the request, so a second tap cannot start
        // another add while this one runs.
        ustawKafelkiAlertZaWybrane(minuty)
        binding.btnZapisz.isEnabled = false
        lifecycleScope.launch {
            try {
                // The event is created first without a date, because the reminder needs the id
                // that comes back.
                when (val r = withContext(Dispatchers.IO) { dodajBezTerminu(this@DodajActivity, tytul, wybranaWidocznosc) }) {
                    is Wynik.Ok -> {
                        val nowyId = r.dane
                        var komunikat = "Dodano przypomnienie"
                        // A non-positive id leaves nothing to attach a reminder to, and
                        // przejdzDoWydarzenia then just closes the screen.
                        if (nowyId <= 0) {
                            komunikat = "Dodano bez terminu, ale nie dodano przypomnienia."
                        } else {
                            try {
                                // A reminder failure, whether a Blad or an IOException, does not
                                // undo the event already created; it only changes the toast text.
                                when (val alarmResult = withContext(Dispatchers.IO) { dodajPrzypomnienieAbsolutne(this@DodajActivity, godzina, nowyId, data) }) {
                                    is Wynik.Ok -> {}
                                    is Wynik.Blad -> komunikat = "Dodano bez terminu, ale nie dodano przypomnienia: ${alarmResult.wiadomosc}"
                                }
                            } catch (ae: IOException) {
                                komunikat = "Dodano bez terminu, ale nie dodano przypomnienia. Sprobuj dodac przypomnienie w szczegolach."
                            }
                        }
                        Toast.makeText(this@DodajActivity, komunikat, Toast.LENGTH_LONG).show()
                        odswiezWidgety()
                        przejdzDoWydarzenia(nowyId)
                    }
                    is Wynik.Blad -> {
                        // A missing session is handled like no network: the whole combined
                        // operation is queued with the alarm date and time computed at tap time.
                        if (czyBrakSesji(r.wiadomosc)) {
                            zapiszOfflineDodajBezTerminuZPrzypomnieniem(tytul, data, godzina)
                            finish()
                            return@launch
                        }
                        Toast.makeText(this@DodajActivity, "Blad: ${r.wiadomosc}", Toast.LENGTH_LONG).show()
                        // Unlocks the tiles and button so the user can retry after a server error.
                        ustawKafelkiAlertZaAktywne(true)
                        binding.btnZapisz.isEnabled = true
                    }
                }
            } catch (e: IOException) {
                // An IOException from the creation call also queues the combined operation, so no
                // tap is lost offline.
                zapiszOfflineDodajBezTerminuZPrzypomnieniem(tytul, data, godzina)
                finish()
            }
        }
    }

    private fun ustawKafelkiAlertZaAktywne(aktywne: Boolean) {
        // Half opacity marks the disabled state. Reactivating also resets each tile's colours,
        // which undoes the highlight from ustawKafelkiAlertZaWybrane.
        binding.kontenerAlertZa.alpha = if (aktywne) 1f else 0.5f
        for (i in 0 until binding.kontenerAlertZa.childCount) {
            val wiersz = binding.kontenerAlertZa.getChildAt(i)
            wiersz.isEnabled = aktywne
            if (wiersz is LinearLayout) {
                for (j in 0 until wiersz.childCount) {
                    wiersz.getChildAt(j).apply {
                        isEnabled = aktywne
                        if (aktywne && this is TextView) {
                            setTextColor(Color.parseColor("#e2e8f0"))
                            setBackgroundColor(Color.parseColor("#1e293b"))
                        }
                    }
                }
            }
        }
    }

    private fun ustawKafelkiAlertZaWybrane(wybraneMinuty: Int) {
        binding.kontenerAlertZa.alpha = 1f
        var idx = 0
        // Walks the tiles in row order with a running index, which matches interwaly because
        // renderujKafelkiAlertZa adds tiles in list order. Spacers are plain Views and fail the
        // TextView check, so they do not move the index.
        for (i in 0 until binding.kontenerAlertZa.childCount) {
            val wiersz = binding.kontenerAlertZa.getChildAt(i)
            if (wiersz is LinearLayout) {
                for (j in 0 until wiersz.childCount) {
                    val child = wiersz.getChildAt(j)
                    if (child is TextView && idx < interwaly.size) {
                        // Every tile is disabled and each tile whose minutes equal the chosen
                        // value is highlighted, so duplicate intervals would all light up.
                        val wybrany = interwaly[idx] == wybraneMinuty
                        child.isEnabled = false
                        child.setTextColor(Color.parseColor(if (wybrany) "#ffffff" else "#64748b"))
                        child.setBackgroundColor(Color.parseColor(if (wybrany) "#2563eb" else "#1e293b"))
                        idx++
                    }
                }
            }
        }
    }

    private fun przejdzDoWydarzenia(wydarzenieId: Int) {
        // Without a valid id there is no event to open, so the screen just closes.
        if (wydarzenieId <= 0) { finish(); return }
        startActivity(
            Intent(this, SzczegolyActivity::class.java)
                .putExtra("wydarzenie_id", wydarzenieId)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        )
        finish()
    }

    /**
     * Picks Polish plural forms. 1 uses the singular and drops the number, values below 5 use the
     * few-form, and others use the many-form. For example, liczba 3 with "tydzien" gives "co 3
     * tygodnie", and liczba 1 gives "co tydzień". "dzien" has only two forms.
     */
    private fun formatujRegule(r: ReguleRegularnosci): String {
        val mapa = mapOf(
            "godzina" to if (r.liczba == 1) "godzinę" else if (r.liczba < 5) "godziny" else "godzin",
            "dzien" to if (r.liczba == 1) "dzień" else "dni",
            "tydzien" to if (r.liczba == 1) "tydzień" else if (r.liczba < 5) "tygodnie" else "tygodni",
            "miesiac" to if (r.liczba == 1) "miesiąc" else if (r.liczba < 5) "miesiące" else "miesięcy",
            "rok" to if (r.liczba == 1) "rok" else if (r.liczba < 5) "lata" else "lat"
        )
        val liczba = if (r.liczba == 1) "" else "${r.liczba} "
        // A unit missing from the map is shown by its raw name.
        return "co $liczba${mapa[r.jednostka] ?: r.jednostka}"
    }

    // ====================================================================
    // WIDOCZNOŚĆ — przełącznik Prywatne / Wspólne
    // ====================================================================
    private fun sprawdzRelacjeIPokazPrzelacznik() {
        lifecycleScope.launch {
            // Only relations with status "aktywna" count. With none, or when the request fails,
            // the switch stays hidden and wybranaWidocznosc keeps its initial value.
            val relR = ApiKlient.pobierzRelacje(this@DodajActivity)
            val maRelacje = relR is Wynik.Ok &&
                relR.dane.any { it.status == "aktywna" }
            if (!maRelacje) return@launch
            var domyslna = "prywatne"
            val ustR = pobierzUstawieniaUzytkownika(this@DodajActivity)
            if (ustR is Wynik.Ok) {
                // Applied settings can change the label text, so the labels are redrawn right
                // after.
                IkonyWidocznosci.zastosuj(this@DodajActivity, ustR.dane)
                odswiezEtykietyWidocznosci()
                val z = ustR.dane["nowe_widocznosc"]
                // Only the two known values are accepted; anything else keeps the private default.
                if (z == "wspolne" || z == "prywatne") domyslna = z
            }
            // zapisz = false avoids writing back to the server the value that was just read from
            // it.
            ustawWidocznosc(domyslna, zapisz = false)
            binding.layoutWidocznosc.visibility = View.VISIBLE
        }
    }

    private fun odswiezEtykietyWidocznosci() {
        binding.btnPrywatne.text = IkonyWidocznosci.etykietaPrywatne(this).uppercase()
        binding.btnWspolneWidocznosc.text = IkonyWidocznosci.etykietaWspolne(this).uppercase()
    }

    private fun ustawWidocznosc(w: String, zapisz: Boolean = true) {
        wybranaWidocznosc = w
        val aktywnyTekst = Color.parseColor("#ffffff")
        val nieaktywnyTekst = Color.parseColor("#94a3b8")
        val aktywneTlo = Color.parseColor("#2563eb")
        val nieaktywneTlo = Color.parseColor("#1e293b")
        val prywatne = w == "prywatne"
        binding.btnPrywatne.setTextColor(if (prywatne) aktywnyTekst else nieaktywnyTekst)
        binding.btnWspolneWidocznosc.setTextColor(if (!prywatne) aktywnyTekst else nieaktywnyTekst)
        binding.btnPrywatne.setBackgroundColor(if (prywatne) aktywneTlo else nieaktywneTlo)
        binding.btnWspolneWidocznosc.setBackgroundColor(if (!prywatne) aktywneTlo else nieaktywneTlo)
        // Each user tap stores the choice on the server as the default for new events; the result
        // of that call is ignored.
        if (zapisz) {
            lifecycleScope.launch { ApiKlient.zapiszUstawienieSerwer(this@DodajActivity, "nowe_widocznosc", w) }
        }
    }

    // ====================================================================
    // EDYCJA — wczytaj istniejące wydarzenie
    // ====================================================================
    private fun wczytajDoEdycji() {
        lifecycleScope.launch {
            when (val r = ApiKlient.pobierzWydarzenie(this@DodajActivity, edytujId)) {
                is Wynik.Ok -> {
                    val w = r.dane
                    binding.eTekst.setText(w.tytul)
                    binding.eData.setText(w.dataStart ?: "")
                    // take(5) keeps the hour and minutes, so "09:30:00" shows as "09:30".
                    binding.eGodzina.setText(w.godzinaStart?.take(5) ?: "")
                    // A null type is treated as id 1; an id not in spinnerCyklIds leaves the
                    // spinner where it is.
                    val idx = spinnerCyklIds.indexOf(w.typPowtarzalnosciId ?: 1)
                    if (idx >= 0) binding.spinnerCykl.setSelection(idx)
                    if (w.typPowtarzalnosciId == 3) {
                        // The days count is read from the config string with a regex, not a JSON
                        // parser. For example, {"co_dni": 14} gives "14", and a missing config or
                        // key gives "7".
                        val coDni = w.powtarzalnoscKonfig
                            ?.let { Regex("\"co_dni\"\\s*:\\s*(\\d+)").find(it)?.groupValues?.get(1) }
                            ?: "7"
                        binding.eCoXDni.setText(coDni)
                    }
                }
                is Wynik.Blad -> {
                    Toast.makeText(this@DodajActivity, "Blad: ${r.wiadomosc}", Toast.LENGTH_SHORT).show()
                    // Without a loaded event there is nothing to edit, so the screen closes after
                    // the error.
                    finish()
                }
            }
        }
    }

    // ====================================================================
    // ZAPIS — dodanie (z tekstu) albo edycja (pola) + obsługa offline
    // ====================================================================
    private fun odswiezWidgety() {
        val mgr = AppWidgetManager.getInstance(this)
        // Sends an explicit update broadcast only to widget providers that have placed instances.
        listOf(WidgetDzis::class.java, WidgetPojedyncze::class.java).forEach { klasa ->
            val ids = mgr.getAppWidgetIds(ComponentName(this, klasa))
            if (ids.isNotEmpty()) {
                sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).apply {
                    setClass(this@DodajActivity, klasa)
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                })
            }
        }
        // Widget Lista (ListView) — odśwież dane listy
        mgr.getAppWidgetIds(ComponentName(this, WidgetLista::class.java)).forEach { id ->
            mgr.notifyAppWidgetViewDataChanged(id, R.id.widget_lista)
        }
    }

    private fun zapisz() {
        val tekst = binding.eTekst.text.toString().trim()
        // Empty input returns before the button is locked, so no coroutine starts.
        if (tekst.isEmpty()) { Toast.makeText(this, "Wpisz tytul albo zdanie po polsku", Toast.LENGTH_SHORT).show(); return }
        // The button stays locked until obsluzBladZapisu unlocks it; the success and offline paths
        // finish the activity instead.
        binding.btnZapisz.isEnabled = false
        binding.btnZapisz.text = "Zapisuje..."
        lifecycleScope.launch {
            if (edytujId > 0) {
                // Edycja — puste pole daty/godziny przekazywane jako null.
                val data = binding.eData.text.toString().trim().ifEmpty { null }
                val godz = binding.eGodzina.text.toString().trim().ifEmpty { null }
                val typId = spinnerCyklIds[binding.spinnerCykl.selectedItemPosition]
                // For type 3 the field is parsed as an integer, with 7 when it is blank or not a
                // number. For example, "10" gives {"co_dni":10}; other types send no config.
                val konfig = if (typId == 3) "{\"co_dni\":${binding.eCoXDni.text.toString().trim().toIntOrNull() ?: 7}}" else null
                try {
                    when (val r = edytuj(this@DodajActivity, tekst, data, godz, typId, konfig, edytujId)) {
                        is Wynik.Ok -> { odswiezWidgety(); setResult(RESULT_OK); finish() }
                        is Wynik.Blad -> obsluzBladZapisu(r.wiadomosc)
                    }
                } catch (e: IOException) {
                    // The same values are queued as an "edytuj" entry. A null date or time is left
                    // out of the JSON rather than stored as null, and the config is embedded as an
                    // object, not as a string.
                    val dane = JSONObject().apply {
                        put("id", edytujId)
                        put("tytul", tekst)
                        if (data != null) put("data_start", data)
                        if (godz != null) put("godzina_start", godz)
                        put("typ_powtarzalnosci_id", typId)
                        if (konfig != null) put("powtarzalnosc_konfig", JSONObject(konfig))
                    }.toString()
                    KolejkaOffline.dodaj(this@DodajActivity, OperacjaOffline(typ = "edytuj", parametry = dane))
                    SyncWorker.zaplanuj(this@DodajActivity)
                    Toast.makeText(this@DodajActivity, MSG_OFFLINE, Toast.LENGTH_LONG).show()
                    odswiezWidgety()
                    // RESULT_OK is returned even for a queued edit, so the caller treats it like a
                    // completed one.
                    setResult(RESULT_OK); finish()
                }
            } else {
                try {
                    // Sends the raw text with the chosen visibility; an Ok result carries the new
                    // event id.
                    when (val r = dodajZTekstu(this@DodajActivity, tekst, wybranaWidocznosc)) {
                        is Wynik.Ok -> {
                            val nowyId = r.dane
                            // Extra options are applied only for a valid id, and they finish
                            // before the event screen opens.
                            if (nowyId > 0) zastosujDodatkoweOpcje(nowyId)
                            odswiezWidgety(); przejdzDoWydarzenia(nowyId)
                        }
                        is Wynik.Blad -> obsluzBladZapisu(r.wiadomosc)
                    }
                } catch (e: IOException) {
                    zapiszOfflineDodaj(tekst); finish()
                }
            }
        }
    }

    private fun obsluzBladZapisu(wiadomosc: String) {
        // Brak sesji (np. Niezalogowany) przy dodawaniu: zapisz do kolejki offline i zakończ.
        if (edytujId == 0 && czyBrakSesji(wiadomosc)) {
            zapiszOfflineDodaj(binding.eTekst.text.toString().trim()); finish(); return
        }
        Toast.makeText(this, "Blad: $wiadomosc", Toast.LENGTH_LONG).show()
        // Restores the label for the current mode, replacing the "Zapisuje..." text set in zapisz.
        binding.btnZapisz.isEnabled = true
        binding.btnZapisz.text = if (edytujId > 0) "Zapisz zmiany" else "Dodaj"
    }

    private fun aktualizujInfoTrybuOffline() {
        val online = czyOnline()
        if (online) {
            binding.infoTrybOffline.visibility = View.GONE
            return
        }

        // The wording depends only on whether a session exists locally.
        binding.infoTrybOffline.text = if (Sesja.czyZalogowany(this)) {
            "Możesz dodać przypomnienie także offline. Po odzyskaniu połączenia aplikacja wyśle je na serwer."
        } else {
            "Jesteś wylogowany. Możesz zapisać przypomnienie offline; po zalogowaniu i odzyskaniu internetu aplikacja wyśle je na serwer."
        }
        binding.infoTrybOffline.visibility = View.VISIBLE
    }

    private fun czyOnline(): Boolean {
        val cm = getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        val aktywna = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(aktywna) ?: return false
        // Needs both INTERNET and VALIDATED, so a network whose internet access the system has not
        // confirmed counts as offline.
        return caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /**
     * "Niezalogowany" in any letter case counts, and so does any message containing "401".
     */
    private fun czyBrakSesji(wiadomosc: String): Boolean =
        wiadomosc.equals("Niezalogowany", ignoreCase = true) ||
            wiadomosc.contains("401")

    /** Dodanie offline — trafia do kolejki synchronizacji. */
    private fun zapiszOfflineDodaj(tekst: String) {
        val dane = JSONObject().apply {
            put("tekst", tekst)
            put("widocznosc", wybranaWidocznosc)
        }.toString()
        // Every offline path in the class follows this order: queue the entry, schedule
        // SyncWorker, show the toast, refresh the widgets.
        KolejkaOffline.dodaj(this, OperacjaOffline(typ = "dodaj", parametry = dane))
        SyncWorker.zaplanuj(this)
        Toast.makeText(this, MSG_OFFLINE, Toast.LENGTH_LONG).show()
        odswiezWidgety()
    }

    private fun zapiszOfflineDodajTermin(tytul: String, data: String, godzina: String?) {
        val dane = JSONObject().apply {
            put("tytul", tytul)
            put("data_start", data)
            if (!godzina.isNullOrBlank()) put("godzina_start", godzina)
            put("widocznosc", wybranaWidocznosc)
        }.toString()
        KolejkaOffline.dodaj(this, OperacjaOffline(typ = "dodajTermin", parametry = dane))
        SyncWorker.zaplanuj(this)
        Toast.makeText(this, MSG_OFFLINE, Toast.LENGTH_LONG).show()
        odswiezWidgety()
    }

    private fun zapiszOfflineDodajBezTerminuZPrzypomnieniem(tytul: String, data: String, godzina: String) {
        // The reminder moment is stored as the date and time computed at tap time, so it is not
        // recalculated when the entry is synced.
        val dane = JSONObject().apply {
            put("tytul", tytul)
            put("data_alarmu", data)
            put("godzina_alarmu", godzina)
            put("widocznosc", wybranaWidocznosc)
        }.toString()
        KolejkaOffline.dodaj(this, OperacjaOffline(typ = "dodajBezTerminuPrzypomnienie", parametry = dane))
        SyncWorker.zaplanuj(this)
        Toast.makeText(this, MSG_OFFLINE, Toast.LENGTH_LONG).show()
        odswiezWidgety()
    }

    /** Aplikuje zaznaczoną regułę i alert po utworzeniu wydarzenia. */
    private suspend fun zastosujDodatkoweOpcje(nowyId: Int) {
        // Needs the switch on and a non-empty list, and the spinner position indexes the list it
        // was built from. The results of both calls are ignored, so a failure here does not stop
        // the move to the event screen.
        if (binding.switchCykliczne.isChecked && reguly.isNotEmpty()) {
            val reg = reguly[binding.spinnerReguly.selectedItemPosition]
            ApiKlient.ustawCyklRegularny(this, nowyId, reg.jednostka, reg.liczba)
        }
        if (binding.switchAlertPrzed.isChecked && interwaly.isNotEmpty()) {
            val minuty = interwaly[binding.spinnerInterwaly.selectedItemPosition]
            // Adds a reminder of type "przed" with the chosen minutes for the new event.
            ApiKlient.dodajPrzypomnienieDodatkowe(this, nowyId, "przed", minuty)
        }
    }

    /**
     * Converts dp to pixels by display density and truncates; for example, 8 dp at density 2.75
     * gives 22 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
