/*
 * Drives the details screen for the event whose id arrives in the "wydarzenie_id" extra. Network
 * actions go through wSieci, which launches on lifecycleScope and turns an IOException into a
 * toast. Successful changes pass through pokazWynik, which sets RESULT_OK and calls zaladuj to
 * refetch, and zaladuj also runs on every onResume. Picker dialogs (date and time, cycle, reminder
 * interval, irregular dates, sharing) collect input and hand it to the zapisz method of helper
 * classes that receive this activity. Voice notes are recorded into cacheDir and passed to
 * wyslijNagranie when recording stops, and audio comments are downloaded to cacheDir and played.
 */
package pl.teldetix.app

import android.Manifest
import android.app.AlertDialog
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.teldetix.app.databinding.ActivitySzczegolyBinding
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Szczegóły wydarzenia (extra "wydarzenie_id"): termin, cykl, przypomnienia, widoczność,
 * współpraca, link, komentarze i notatki głosowe. Po zmianie zwraca RESULT_OK do Startu.
 */
class SzczegolyActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any listener is set; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivitySzczegolyBinding
    /**
     * Stays 0 when the extra is missing. It is read once in onCreate and sent with every request
     * from this screen.
     */
    var wydarzenieId = 0
    /**
     * Shown when marking the event done fails with IOException and the operation is queued
     * instead.
     */
    val MSG_OFFLINE = "📴 Brak sieci — zapisano lokalnie, wyśle się gdy wróci"

    /**
     * Holds the event last shown by pokaz; it is null until the first successful load.
     */
    private var wydarzenie: Wydarzenie? = null
    /**
     * Non-null only while a recording runs; przelaczNagrywanie uses this to decide between
     * starting and stopping.
     */
    private var nagrywarka: MediaRecorder? = null
    /**
     * Holds the most recent player; it is released before a replacement is created and in
     * onDestroy.
     */
    private var odtwarzacz: MediaPlayer? = null
    /** Plik bieżącej notatki głosowej; zapisuje go mikrofon urządzenia. */
    internal var plikNagrania: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wydarzenieId = intent.getIntExtra("wydarzenie_id", 0)
        binding = ActivitySzczegolyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnPowrot.setOnClickListener { finish() }
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and finishes the
        // activities above it, instead of stacking a new instance.
        binding.btnOkPulpit.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
            finish()
        }
        binding.btnZrobione.setOnClickListener { wSieci { oznaczJakoZrobione() } }
        binding.btnSnooze.setOnClickListener {
            // wybierzTermin has already checked the shape of the date and time; kalendarz turns
            // them into a Calendar before pokazSnoozeZapis runs.
            wybierzTermin("Odłóż do") { data, godz -> wSieci { pokazSnoozeZapis(kalendarz(data, godz)) } }
        }
        binding.btnUsun.setOnClickListener {
            // Deletion runs only after the confirmation dialog's positive button.
            AlertDialog.Builder(this).setTitle("Usunąć wydarzenie?")
                .setPositiveButton("Usuń") { _, _ -> wSieci { potwierdzUsunZapis() } }
                .setNegativeButton("Anuluj", null).show()
        }
        binding.btnEdytuj.setOnClickListener {
            // RESULT_OK is set whenever edit opens, whatever the edit does, because startActivity
            // brings no result back to this screen.
            setResult(RESULT_OK)
            startActivity(Intent(this, DodajActivity::class.java).putExtra("edytuj_id", wydarzenieId))
        }
        binding.btnPrzywroc.setOnClickListener {
            wSieci { pokazWynik(ApiKlient.przywroc(this@SzczegolyActivity, wydarzenieId), "Przywrócono ✓") }
        }
        // One listener object serves both the button and the link, so both open the same one-off
        // date dialog.
        val jednorazowy = View.OnClickListener {
            wybierzTermin("Termin jednorazowy") { data, godz ->
                wSieci { SzczegolyActivityTerminJednorazowy(this@SzczegolyActivity, data, godz).zapisz() }
            }
        }
        binding.btnDodajTermin.setOnClickListener(jednorazowy)
        binding.linkTerminJednorazowy.setOnClickListener(jednorazowy)
        // wybierzCykl is a suspend call because it first fetches the user's rules.
        binding.linkTerminCykliczny.setOnClickListener { wSieci { wybierzCykl() } }
        binding.btnPrzypomnijPrzed.setOnClickListener { wSieci { wybierzInterwal("przed") } }
        binding.btnPrzypomnijZa.setOnClickListener { wSieci { wybierzInterwal("za") } }
        binding.btnDodajPrzypomnienie.setOnClickListener {
            wybierzTermin("Przypomnienie") { data, godz ->
                wSieci {
                    // Ta funkcja nie schodzi sama z głównego wątku.
                    val r = withContext(Dispatchers.IO) { dodajPrzypomnienieAbsolutne(this@SzczegolyActivity, godz, wydarzenieId, data) }
                    pokazWynik(r, "Przypomnienie dodane ✓")
                }
            }
        }
        binding.btnSzczPrywatne.setOnClickListener { wSieci { zmienWidocznosc("prywatne") } }
        binding.btnSzczWspolneWidocznosc.setOnClickListener { wSieci { zmienWidocznosc("wspolne") } }
        binding.btnWspolpraca.setOnClickListener { wSieci { pokazWspolprace() } }
        binding.btnLink.setOnClickListener { wSieci { pokazLink() } }
        binding.btnWyslijKomentarz.setOnClickListener {
            // Blank text is ignored without any message. On success the field is cleared and the
            // screen reloaded; on failure the text stays so it can be sent again.
            val tresc = binding.etNowyKomentarz.text.toString().trim()
            if (tresc.isEmpty()) return@setOnClickListener
            wSieci {
                when (val r = ApiKlient.dodajKomentarz(this@SzczegolyActivity, wydarzenieId, tresc)) {
                    is Wynik.Ok -> { binding.etNowyKomentarz.setText(""); zaladuj() }
                    is Wynik.Blad -> Toast.makeText(this@SzczegolyActivity, "Błąd: ${r.wiadomosc}", Toast.LENGTH_SHORT).show()
                }
            }
        }
        // Not wrapped in wSieci, because starting and stopping the recorder is local; only the
        // upload after stopping is launched through wSieci.
        binding.btnNotatkaGlosowa.setOnClickListener { przelaczNagrywanie() }
    }

    override fun onResume() {
        super.onResume()
        // Także po powrocie z edycji.
        zaladuj()
    }

    /**
     * Loads the details first and stops there on an error, leaving the reminders and
     * relation-based controls as they were. Only after a successful load does it replace the
     * reminder list and check the relations.
     */
    fun zaladuj() {
        lifecycleScope.launch {
            when (val r = ApiKlient.pobierzSzczegoly(this@SzczegolyActivity, wydarzenieId)) {
                is Wynik.Ok -> pokaz(r.dane)
                is Wynik.Blad -> {
                    Toast.makeText(this@SzczegolyActivity, "Błąd: ${r.wiadomosc}", Toast.LENGTH_LONG).show()
                    return@launch
                }
            }
            // A reminders fetch that throws IOException is treated like a failed result and shows
            // the empty state rather than aborting the load.
            val rp = try { ApiKlient.pobierzPrzypomnieniaDodatkowe(this@SzczegolyActivity, wydarzenieId) } catch (e: IOException) { null }
            // Clearing and refilling happen with no suspension point in between, so two
            // overlapping loads never interleave their reminder rows.
            binding.kontenerPrzypomnienia.removeAllViews()
            val lista = (rp as? Wynik.Ok)?.dane ?: emptyList()
            binding.tytulPrzypomnienia.text = if (lista.isEmpty()) "Brak dodatkowych przypomnień" else "Przypomnienia"
            for (p in lista) {
                // A relative reminder shows its minutes. An absolute one shows the first 16
                // characters of dataAlarmu, so a value shaped yyyy-MM-ddTHH:mm:ss is cut to
                // yyyy-MM-ddTHH:mm.
                val opis = if (p.minutyPrzed != null) "⏰ ${p.minutyPrzed} min przed" else "⏰ ${p.dataAlarmu?.take(16) ?: ""}"
                binding.kontenerPrzypomnienia.addView(rzad(opis, "✕") { wSieci { usunPrzypomnienieIZaladuj(p) } })
            }
            val relacje = ApiKlient.pobierzRelacje(this@SzczegolyActivity)
            // The visibility buttons appear only when at least one relation has status "aktywna";
            // a failed relations call hides them.
            val aktywne = (relacje as? Wynik.Ok)?.dane?.any { it.status == "aktywna" } == true
            binding.layoutWidocznoscSzczegoly.visibility = if (aktywne) View.VISIBLE else View.GONE
        }
    }

    private fun pokaz(d: WydarzenieDetale) {
        val w = d.wydarzenie
        wydarzenie = w
        binding.txtTytul.text = w.tytul
        binding.txtOpis.text = w.opis ?: ""
        binding.txtOpis.visibility = if (w.opis.isNullOrBlank()) View.GONE else View.VISIBLE
        // No-term wins first. Otherwise the time is cut to five characters, so "14:30:00" shows as
        // "14:30", and a date without a time shows the date alone.
        binding.txtTermin.text = when {
            w.bezTerminu || w.dataStart == null -> "Bez terminu"
            w.godzinaStart != null -> "${w.dataStart} o ${w.godzinaStart.take(5)}"
            else -> w.dataStart
        }
        binding.txtAutor.text = "Autor: ${w.autorLogin ?: "?"}"
        // The first entry of zmiany is shown as the creation time. "T" becomes a space and the
        // text is cut to 16 characters, giving yyyy-MM-dd HH:mm; with no changes the line is
        // empty.
        binding.txtUtworzono.text = d.zmiany.firstOrNull()?.kiedy?.let { "Utworzono: ${it.replace("T", " ").take(16)}" } ?: ""
        // Any status other than "aktywne" counts as done, which swaps the mark-done button row for
        // the done row.
        val zrobione = w.status != "aktywne"
        binding.rzadZrobione.visibility = if (zrobione) View.VISIBLE else View.GONE
        binding.rzadZrobioneBtn.visibility = if (zrobione) View.GONE else View.VISIBLE
        // The latest change whose description starts with "Zrobion", in any case, gives who
        // finished the event; without one only the plain label shows.
        val kto = d.zmiany.lastOrNull { it.opis.startsWith("Zrobion", ignoreCase = true) }?.kto
        binding.txtZrobionePrzez.text = if (kto != null) "Zrobione przez: $kto" else "Zrobione"
        podswietlWidocznosc(w.widocznosc)
        // The container must be cleared here because renderujKomentarze only appends.
        binding.kontenerKomentarze.removeAllViews()
        binding.txtBrakKomentarzy.visibility = if (d.komentarze.isEmpty()) View.VISIBLE else View.GONE
        binding.tytulKomentarze.visibility = if (d.komentarze.isEmpty()) View.GONE else View.VISIBLE
        renderujKomentarze(d.komentarze)
    }

    /**
     * Appends one TextView per comment in list order; the caller is responsible for clearing the
     * container first.
     */
    fun renderujKomentarze(komentarze: List<Komentarz>) {
        for (k in komentarze) {
            // The author falls back from first name to login to "?".
            val autor = k.autorImie ?: k.autorLogin ?: "?"
            val kiedy = k.createdAt?.replace("T", " ")?.take(16) ?: ""
            val v = TextView(this).apply {
                setTextColor(Color.parseColor("#e2e8f0"))
                setPadding(0, 8, 0, 8)
            }
            // An audio comment shows its file name (or a default label) instead of tresc, and a
            // tap downloads and plays it.
            if (k.audioZalacznikId != null) {
                v.text = "$autor · $kiedy\n▶ ${k.audioNazwaPliku ?: "Notatka głosowa"}"
                v.setOnClickListener { wSieci { odtworz(k.audioZalacznikId) } }
            } else {
                v.text = "$autor · $kiedy\n${k.tresc}"
            }
            binding.kontenerKomentarze.addView(v)
        }
    }

    /**
     * On success the screen sets RESULT_OK and reloads. A non-null r.dane is shown after
     * "Następny:" in the toast.
     */
    private suspend fun oznaczJakoZrobione() {
        try {
            when (val r = oznaczZrobione(this, wydarzenieId)) {
                is Wynik.Ok -> {
                    Toast.makeText(this, if (r.dane != null) "Zrobione ✓  Następny: ${r.dane}" else "Zrobione ✓", Toast.LENGTH_LONG).show()
                    setResult(RESULT_OK)
                    zaladuj()
                }
                is Wynik.Blad -> Toast.makeText(this, "Błąd: ${r.wiadomosc}", Toast.LENGTH_SHORT).show()
            }
        } catch (e: IOException) {
            // With id 42, parametry is {"id":42}. The worker scheduled next picks up the queue,
            // and RESULT_OK is still set, but the screen is not reloaded, so it keeps showing the
            // old status until the next load.
            KolejkaOffline.dodaj(this, OperacjaOffline(typ = "oznaczZrobione", parametry = """{"id":$wydarzenieId}"""))
            SyncWorker.zaplanuj(this)
            Toast.makeText(this, MSG_OFFLINE, Toast.LENGTH_LONG).show()
            setResult(RESULT_OK)
        }
    }

    private suspend fun zmienWidocznosc(w: String) {
        val r = ApiKlient.zmienWidocznoscWydarzenia(this, wydarzenieId, w)
        // The highlight changes only on success, and pokazWynik then reloads the whole screen
        // anyway.
        if (r is Wynik.Ok) podswietlWidocznosc(w)
        pokazWynik(r, if (w == "wspolne") "Wspólne ✓" else "Prywatne ✓")
    }

    private fun podswietlWidocznosc(w: String) {
        binding.btnSzczPrywatne.setTextColor(Color.parseColor(if (w == "prywatne") "#e2e8f0" else "#64748b"))
        binding.btnSzczWspolneWidocznosc.setTextColor(Color.parseColor(if (w == "wspolne") "#e2e8f0" else "#64748b"))
    }

    /** Lista współpracowników z zaznaczeniem tych, którym wydarzenie udostępniono. */
    private suspend fun pokazWspolprace() {
        val mojId = Sesja.userId(this)
        val partnerzy = ((ApiKlient.pobierzRelacje(this) as? Wynik.Ok)?.dane ?: emptyList())
            .filter { it.status == "aktywna" }
            .map {
                if (it.jestemInicjatorem || it.inicjatorId == mojId) WspolpracaPartner(it.partnerId ?: 0, it.partnerImie ?: it.partnerLogin)
                else WspolpracaPartner(it.inicjatorId ?: 0, it.inicjatorImie ?: it.inicjatorLogin)
            }
        if (partnerzy.isEmpty()) {
            Toast.makeText(this, "Brak współpracowników — zaproś kogoś w ustawieniach", Toast.LENGTH_LONG).show()
            return
        }
        // Users the event is already shared with start checked. Matching is by id, so partners
        // mapped to id 0 match only a share whose uzytkownikId is 0.
        val udostepnione = ((ApiKlient.pobierzUdostepnienia(this, wydarzenieId) as? Wynik.Ok)?.dane ?: emptyList())
            .map { it.uzytkownikId }.toSet()
        val zaznaczone = partnerzy.map { it.id in udostepnione }.toBooleanArray()
        // Each checkbox change saves at once through its own launch, with i indexing into
        // partnerzy; the OK button only closes the dialog.
        AlertDialog.Builder(this).setTitle("Udostępnij")
            .setMultiChoiceItems(partnerzy.map { it.nazwa }.toTypedArray(), zaznaczone) { _, i, isChecked ->
                wSieci { SzczegolyActivityWspolpraca(isChecked, this@SzczegolyActivity, partnerzy[i]).zapisz() }
            }
            .setPositiveButton("OK", null).show()
    }

    /** Publiczny link: pokazuje istniejący, pozwala go utworzyć albo usunąć. */
    private suspend fun pokazLink() {
        // An empty string means no link exists, which switches the dialog between offering
        // creation and offering removal.
        val link = when (val r = ApiKlient.pobierzLink(this, wydarzenieId)) {
            is Wynik.Ok -> r.dane
            is Wynik.Blad -> { Toast.makeText(this, "Błąd: ${r.wiadomosc}", Toast.LENGTH_SHORT).show(); return }
        }
        val b = AlertDialog.Builder(this).setTitle("Link do wydarzenia").setNegativeButton("Zamknij", null)
        if (link.isEmpty()) {
            b.setMessage("Brak linku.").setPositiveButton("Utwórz") { _, _ ->
                wSieci {
                    when (val r = ApiKlient.utworzLink(this@SzczegolyActivity, wydarzenieId)) {
                        is Wynik.Ok -> AlertDialog.Builder(this@SzczegolyActivity).setTitle("Link do wydarzenia")
                            .setMessage(r.dane).setPositiveButton("OK", null).show()
                        is Wynik.Blad -> Toast.makeText(this@SzczegolyActivity, "Błąd: ${r.wiadomosc}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } else {
            b.setMessage(link).setPositiveButton("Usuń link") { _, _ ->
                wSieci { pokazWynik(ApiKlient.usunLink(this@SzczegolyActivity, wydarzenieId), "Link usunięty") }
            }
        }
        b.show()
    }

    /** Reguły z ustawień użytkownika albo nieregularna lista dat. */
    private suspend fun wybierzCykl() {
        val reguly = (ApiKlient.pobierzReguly(this) as? Wynik.Ok)?.dane ?: emptyList()
        val opcje = reguly.map { "co ${it.liczba} × ${it.jednostka}" } + "Nieregularne daty…"
        // The extra option sits at index reguly.size. With 2 rules, index 2 opens the
        // irregular-dates dialog, while 0 or 1 asks for a first date with that rule.
        AlertDialog.Builder(this).setTitle("Cykl").setItems(opcje.toTypedArray()) { _, i ->
            if (i == reguly.size) pokazListeDat(mutableListOf())
            else wybierzTermin("Pierwszy termin") { data, godz ->
                wSieci { SzczegolyActivityTerminRegularny(this@SzczegolyActivity, data, godz, reguly[i]).zapisz() }
            }
        }.show()
    }

    /** Okno listy dat nieregularnych: każdy wiersz ma ✕, "Dodaj datę" dopisuje kolejną. */
    private fun pokazListeDat(daty: MutableList<Pair<String, String>>) {
        // The same daty list is shared by the add handler, the save handler and every ✕ listener,
        // so they all see each other's edits.
        val kontener = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(32, 16, 32, 0) }
        val zapisz = MaterialButton(this).apply { text = "Zapisz daty" }
        val dodaj = MaterialButton(this).apply { text = "Dodaj datę" }
        val uklad = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(kontener); addView(dodaj); addView(zapisz)
        }
        val okno = AlertDialog.Builder(this).setTitle("Daty").setView(uklad).setNegativeButton("Anuluj", null).show()
        renderujDaty(daty, kontener, zapisz)
        dodaj.setOnClickListener {
            wybierzTermin("Data") { data, godz -> daty.add(data to godz); renderujDaty(daty, kontener, zapisz) }
        }
        zapisz.setOnClickListener {
            // The dialog closes before the save is launched, so a failed save does not reopen it.
            okno.dismiss()
            wSieci { SzczegolyActivityTerminNieregularny(this@SzczegolyActivity, daty).zapisz() }
        }
    }

    /**
     * Redraws every row so each ✕ listener holds its current index. After removing index 1 from 3
     * dates, the old index 2 is redrawn as 1.
     */
    private fun renderujDaty(daty: MutableList<Pair<String, String>>, kontener: LinearLayout, zapisz: MaterialButton) {
        kontener.removeAllViews()
        daty.forEachIndexed { i, (data, godz) ->
            val usun = MaterialButton(this).apply { text = "✕" }
            // The index is fixed when the row is drawn, which is why every add or removal must be
            // followed by a redraw.
            usun.setOnClickListener(SzczegolyActivityUsunDate(daty, i, kontener, this, zapisz))
            kontener.addView(LinearLayout(this).apply {
                addView(TextView(this@SzczegolyActivity).apply { text = "$data $godz"; setTextColor(Color.parseColor("#e2e8f0")) },
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                addView(usun)
            })
        }
        // Saving is disabled while the list is empty, so zapisz never sends an empty list from
        // this dialog.
        zapisz.isEnabled = daty.isNotEmpty()
    }

    private suspend fun wybierzInterwal(tryb: String) {
        // When the intervals call does not return Ok, no dialog is shown and no message either.
        val interwaly = (pobierzInterwaly(this) as? Wynik.Ok)?.dane ?: return
        AlertDialog.Builder(this).setTitle(if (tryb == "przed") "Przypomnij przed" else "Przypomnij za")
            .setItems(interwaly.map { "$it min" }.toTypedArray()) { _, i ->
                wSieci { SzczegolyActivityPrzypomnienieInterwal(this@SzczegolyActivity, tryb, interwaly[i]).zapisz() }
            }.show()
    }

    /** Okno z datą (yyyy-MM-dd) i godziną (HH:mm), domyślnie jutro 09:00. */
    private fun wybierzTermin(tytul: String, gotowe: (String, String) -> Unit) {
        // The dialog defaults to tomorrow's date at 09:00 in device time.
        val jutro = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }
        val eData = EditText(this).apply {
            // Locale.US keeps the formatted date in ASCII digits whatever the device language is.
            setText(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(jutro.time)); inputType = InputType.TYPE_CLASS_DATETIME
        }
        val eGodz = EditText(this).apply { setText("09:00"); inputType = InputType.TYPE_CLASS_DATETIME }
        val uklad = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL; setPadding(32, 16, 32, 0); addView(eData); addView(eGodz)
        }
        AlertDialog.Builder(this).setTitle(tytul).setView(uklad)
            .setPositiveButton("OK") { _, _ ->
                val data = eData.text.toString().trim()
                val godz = eGodz.text.toString().trim()
                // Only the shape is checked, so a month of 13 passes. An hour like "9:05" also
                // passes and is padded to "09:05" before gotowe is called.
                if (!Regex("\\d{4}-\\d{2}-\\d{2}").matches(data) || !Regex("\\d{1,2}:\\d{2}").matches(godz)) {
                    Toast.makeText(this, "Podaj datę RRRR-MM-DD i godzinę GG:MM", Toast.LENGTH_SHORT).show()
                } else gotowe(data, godz.padStart(5, '0'))
            }
            .setNegativeButton("Anuluj", null).show()
    }

    private fun kalendarz(data: String, godz: String): Calendar = Calendar.getInstance().apply {
        // SimpleDateFormat is lenient by default, so an out-of-range month or hour rolls over into
        // a later date instead of throwing.
        time = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("$data $godz")!!
    }

    private fun przelaczNagrywanie() {
        val n = nagrywarka
        if (n != null) {
            // stop throws RuntimeException when no audio was captured, such as on an immediate
            // stop. The exception is ignored, and the file is still sent.
            try { n.stop() } catch (_: RuntimeException) { }
            n.release()
            nagrywarka = null
            binding.btnNotatkaGlosowa.text = "🎤 Notatka głosowa"
            val plik = plikNagrania ?: return
            wSieci { wyslijNagranie(plik) }
            return
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // This tap only asks for the permission; recording does not start in it.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), 7)
            return
        }
        // A timestamp in the name keeps each new recording from overwriting an earlier one in
        // cacheDir.
        val plik = File(cacheDir, "notatka_${System.currentTimeMillis()}.aac")
        plikNagrania = plik
        try {
            // MediaRecorder requires this order: source, format, encoder, output file, prepare,
            // start. If any step throws, nagrywarka stays null, so the next tap tries to start
            // again.
            nagrywarka = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(plik.absolutePath)
                prepare()
                start()
            }
            // The button label is the only visible sign that a recording is running.
            binding.btnNotatkaGlosowa.text = "⏹ Zatrzymaj i wyślij"
        } catch (e: Exception) {
            Toast.makeText(this, "Nie można nagrywać: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private suspend fun odtworz(zalacznikId: Int) {
        when (val r = ApiKlient.pobierzZalacznikBytes(this, zalacznikId)) {
            is Wynik.Ok -> {
                // Each attachment id maps to one cache file, which is rewritten on every play.
                val plik = File(cacheDir, "odtwarzany_$zalacznikId.aac").apply { writeBytes(r.dane) }
                try {
                    // Releasing the previous player first means only one comment plays at a time.
                    odtwarzacz?.release()
                    odtwarzacz = MediaPlayer().apply {
                        setDataSource(plik.absolutePath)
                        // The player releases itself when playback ends.
                        setOnCompletionListener { it.release() }
                        prepare()
                        start()
                    }
                } catch (e: Exception) {
                    Toast.makeText(this, "Nie można odtworzyć: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
            is Wynik.Blad -> Toast.makeText(this, "Błąd: ${r.wiadomosc}", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        // Releasing here frees the microphone and the audio player when the screen goes away
        // mid-recording or mid-playback.
        nagrywarka?.release()
        odtwarzacz?.release()
        super.onDestroy()
    }

    /** Akcja sieciowa w tle ekranu; brak połączenia daje komunikat zamiast awarii. */
    private fun wSieci(akcja: suspend () -> Unit) = lifecycleScope.launch {
        // Only IOException is caught here, and the job is cancelled along with the activity's
        // lifecycle.
        try {
            akcja()
        } catch (e: IOException) {
            Toast.makeText(this@SzczegolyActivity, "Brak połączenia", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Ok shows the given text, sets RESULT_OK and reloads; Blad shows the server's message.
     */
    private fun pokazWynik(r: Wynik<*>, ok: String) {
        when (r) {
            is Wynik.Ok -> { Toast.makeText(this, ok, Toast.LENGTH_SHORT).show(); setResult(RESULT_OK); zaladuj() }
            is Wynik.Blad -> Toast.makeText(this, "Błąd: ${r.wiadomosc}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A text row with a tappable action label at the right; the weight of 1 gives the text all
     * remaining width.
     */
    private fun rzad(tekst: String, przycisk: String, klik: () -> Unit) = LinearLayout(this).apply {
        addView(TextView(this@SzczegolyActivity).apply { text = tekst; setTextColor(Color.parseColor("#e2e8f0")) },
            LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        addView(TextView(this@SzczegolyActivity).apply {
            text = przycisk; setTextColor(Color.parseColor("#f87171")); setPadding(24, 8, 24, 8); setOnClickListener { klik() }
        })
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE to WidgetDzis and WidgetPojedyncze with their placed ids, and
     * tells each WidgetLista its list data changed.
     */
    fun odswiezWidgety() {
        val mgr = AppWidgetManager.getInstance(this)
        listOf(WidgetDzis::class.java, WidgetPojedyncze::class.java).forEach { klasa ->
            val ids = mgr.getAppWidgetIds(ComponentName(this, klasa))
            // No broadcast is sent for a widget class that has no placed instances.
            if (ids.isNotEmpty()) {
                sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).apply {
                    setClass(this@SzczegolyActivity, klasa)
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                })
            }
        }
        mgr.getAppWidgetIds(ComponentName(this, WidgetLista::class.java)).forEach { id ->
            mgr.notifyAppWidgetViewDataChanged(id, R.id.widget_lista)
        }
    }

    companion object {
        /** ✕ przy dacie w oknie dat nieregularnych: usuwa ją i rysuje listę od nowa. */
        fun usunDate(daty: MutableList<Pair<String, String>>, indeks: Int, kontener: LinearLayout, aktywnosc: SzczegolyActivity,
                     przycisk: MaterialButton, view: View) {
            // An index that is out of range removes nothing, but the list is still redrawn.
            if (indeks in daty.indices) daty.removeAt(indeks)
            aktywnosc.renderujDaty(daty, kontener, przycisk)
        }
    }
}
