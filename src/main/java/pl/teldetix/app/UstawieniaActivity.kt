/*
 * Builds an account and preferences screen whose data lives in three places: the server (profile,
 * collaboration relations, default view and hour, digest, Android session length, interval and
 * rule lists), WidgetPrefs on the device for widget options, and rows built in code for relations,
 * intervals and rules. onCreate wires every listener and then starts the loads.
 * zaladujUstawieniaAplikacji reads the server settings, the intervals and the rules in that order
 * inside one coroutine, fills the views and sets the two loaded flags. Single values are sent as
 * soon as a button is tapped or a field loses focus, several of them through
 * ApiKlient.zapiszUstawienieSerwer under the same keys the load reads back. The interval and rule
 * lists are kept in memory and sent whole as hand-built JSON after each change, while widget
 * changes are stored locally and then pushed to every placed widget.
 */
package pl.teldetix.app

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import java.io.IOException
import pl.teldetix.app.databinding.ActivityUstawieniaBinding

/**
 * UstawieniaActivity — ekran konfiguracji konta i preferencji aplikacji.
 *
 * Sekcje:
 *  - Profil użytkownika (imię, e-mail)
 *  - Zaproszenie do współpracy + widoczność per relacja
 *  - Ustawienia widżetów
 *  - Domyślny widok wydarzeń w aplikacji
 *  - Zgłaszanie problemów / pomysłów
 *  - Digest dzienny
 *  - Sesja Android
 *  - Interwały czasowe
 *  - Reguły regularności wydarzeń
 */
class UstawieniaActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any listener is attached, so every handler and loader below can
     * use it without a null check.
     */
    private lateinit var binding: ActivityUstawieniaBinding

    // Przechowuje listę interwałów (minuty)
    private var interwalyLista = mutableListOf<Int>()
    // Listy zapisuje się w całości, więc zmiana przed ich wczytaniem z serwera nadpisałaby zapisane.
    private var interwalyWczytane = false
    /**
     * Set to true only when pobierzReguly returns Ok, so after a failed load the add button
     * refuses to send a list that would replace the stored rules.
     */
    private var regulyWczytane = false

    // Przechowuje listę reguł regularności
    private var regulyLista = mutableListOf<ReguleRegularnosci>()

    // Przechowuje aktualny digest_widok (dzis | dni_robocze | tydzien)
    private var aktualnyDigestWidok: String = "dzis"

    // === onCreate ===
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding has to be inflated and set as the content view before the listener setup
        // below, because each of those lines reads a view from it.
        binding = ActivityUstawieniaBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Przycisk powrót
        binding.btnPowrot.setOnClickListener { finish() }

        // Zaproszenie do współpracy
        binding.btnZapros.setOnClickListener { zaproszUzytkownika() }

        // Zgłoszenia problemów/pomysłów
        binding.btnZgloszenia.setOnClickListener {
            startActivity(Intent(this, ZgloszeniaActivity::class.java))
        }
        binding.btnZgloszenieNowe.setOnClickListener {
            startActivity(Intent(this, ZgloszenieNoweActivity::class.java))
        }
        binding.btnPomoc.setOnClickListener {
            // The help address is Konfig.serwisUrl with /pomoc appended, and it is handed to
            // whichever app handles ACTION_VIEW for that URI.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("${Konfig.serwisUrl}/pomoc")))
        }

        // Wyloguj
        binding.btnWyloguj.setOnClickListener {
            // Sesja.wyczysc runs first, then the login screen starts, and finish() removes this
            // screen so that pressing back on the login screen does not return to the settings.
            Sesja.wyczysc(this)
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }

        // Profil — zapisz imię i e-mail
        binding.btnZapiszProfil.setOnClickListener { zapiszProfil() }

        // Domyślny widok wydarzeń — przyciski segmentowe
        binding.btnWidokAktywne.setOnClickListener  { ustawWidokApp("aktywne") }
        // Each segment button passes one of the four keys that renderujPrzyciskiWidoku compares
        // against; a key missing from that list would leave every button grey.
        binding.btnWidokDzis.setOnClickListener     { ustawWidokApp("dzis") }
        binding.btnWidokTydzien.setOnClickListener  { ustawWidokApp("tydzien") }
        binding.btnWidokWszystkie.setOnClickListener{ ustawWidokApp("wszystkie") }

        // Domyślna godzina — zapisuje przy opuszczeniu pola
        binding.eDomyslnaGodzina.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // The text is read only when the field loses focus, and it is trimmed. An empty
                // value is skipped, so clearing the field sends nothing, and a non-empty value is
                // sent as typed without any format check.
                val godz = binding.eDomyslnaGodzina.text.toString().trim()
                if (godz.isNotEmpty()) {
                    // Launched in lifecycleScope, so the save is cancelled if the activity is
                    // destroyed first. The activity is passed as the context.
                    lifecycleScope.launch { zapiszDomyslnaGodzine(this@UstawieniaActivity, godz) }
                }
            }
        }

        // Sesja Android — zapisuje TTL z pola przy opuszczeniu pola
        binding.eSesjaAndroidDni.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) zapiszSesjeAndroidDni()
        }

        // Digest — toggle włącz/wyłącz
        binding.swDigest.setOnCheckedChangeListener { _, isChecked ->
            binding.layoutDigestOpcje.visibility = if (isChecked) View.VISIBLE else View.GONE
            // The options panel is shown or hidden at once, before the save finishes. This
            // listener also fires when zaladujUstawieniaAplikacji sets isChecked from server data
            // and the state changes, so the loaded value is sent back to the server once.
            lifecycleScope.launch { zapiszDigest(this@UstawieniaActivity, isChecked) }
        }

        // Digest — godzina (zapisuje przy opuszczeniu pola)
        binding.eDigestGodzina.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // Follows the same rule as the default hour: the text is trimmed, sent only when
                // non-empty and saved only on focus loss.
                val godz = binding.eDigestGodzina.text.toString().trim()
                if (godz.isNotEmpty()) {
                    lifecycleScope.launch { zapiszDigestGodzine(this@UstawieniaActivity, godz) }
                }
            }
        }

        // Digest — przyciski wyboru zakresu
        binding.btnDigestDzis.setOnClickListener       { ustawDigestWidok("dzis") }
        // The digest keys dzis, dni_robocze and tydzien must match the ones
        // renderujPrzyciskiDigestu compares, and the ones the load reads under digest_widok.
        binding.btnDigestDniRobocze.setOnClickListener { ustawDigestWidok("dni_robocze") }
        binding.btnDigestTydzien.setOnClickListener    { ustawDigestWidok("tydzien") }

        // Interwały czasowe — adapter jednostek (min / godz. / dni)
        val jednostkiIntAdapter = ArrayAdapter(this,
            android.R.layout.simple_spinner_item, listOf("min", "godz.", "dni"))
        // Adapter positions 0, 1 and 2 are minutes, hours and days. The when in the add handler
        // maps by position, so reordering this list changes what is saved.
        jednostkiIntAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerIntJednostka.adapter = jednostkiIntAdapter

        binding.btnIntDodaj.setOnClickListener {
            // Input that is not an integer, including empty text, letters or a number too large
            // for Int, ends the click without any message.
            val liczba = binding.eIntLiczba.text.toString().toIntOrNull() ?: return@setOnClickListener
            if (!interwalyWczytane) { Toast.makeText(this, "Zapisane interwały nie są wczytane", Toast.LENGTH_SHORT).show(); return@setOnClickListener }
            // Every interval is stored in minutes. For example, 3 with godz. selected (position 1)
            // becomes 180, and 2 with dni selected becomes 2880.
            val minuty = when (binding.spinnerIntJednostka.selectedItemPosition) {
                1 -> liczba * 60        // godz. → minuty
                2 -> liczba * 1440      // dni → minuty
                else -> liczba          // min
            }
            // Duplicates are compared by total minutes, so 60 min and 1 godz. count as the same
            // interval. In that case the second add is ignored and the typed number stays in the
            // field.
            if (minuty !in interwalyLista) {
                interwalyLista.add(minuty)
                // The list is sorted ascending before it is rendered and saved, so the server
                // receives the sorted order rather than the insertion order.
                interwalyLista.sort()
                renderujInterwaly()
                // zapiszInterwaly sends the whole list, not just the new entry. The loaded-flag
                // check above is what keeps this from replacing the stored list with defaults.
                zapiszInterwaly()
                binding.eIntLiczba.setText("")
            }
        }

        // Reguły regularności — adapter jednostek (godzin / dni / tygodni / miesięcy / lat)
        val jednostkiRegAdapter = ArrayAdapter(this,
            android.R.layout.simple_spinner_item,
            listOf("godzin", "dni", "tygodni", "miesięcy", "lat"))
        // Positions 0 to 4 are hours, days, weeks, months and years. They map to the unit keys in
        // the when below and in formatujRegule.
        jednostkiRegAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerRegJednostka.adapter = jednostkiRegAdapter

        binding.btnRegDodaj.setOnClickListener {
            val liczba = binding.eRegLiczba.text.toString().toIntOrNull() ?: return@setOnClickListener
            if (!regulyWczytane) { Toast.makeText(this, "Zapisane reguły nie są wczytane", Toast.LENGTH_SHORT).show(); return@setOnClickListener }
            // Position 1 has no branch of its own and falls through to else, so dni gives dzien.
            // So does a missing selection.
            val jednostka = when (binding.spinnerRegJednostka.selectedItemPosition) {
                0 -> "godzina"
                2 -> "tydzien"
                3 -> "miesiac"
                4 -> "rok"
                else -> "dzien"
            }
            // Unlike intervals, a rule keeps its unit and count separately, so 24 godzin and 1 dni
            // are two different rules.
            val nowa = ReguleRegularnosci(jednostka, liczba)
            // A rule counts as a duplicate only when both its unit and its count match an existing
            // entry; a duplicate is ignored and the input is kept.
            if (regulyLista.none { it.jednostka == nowa.jednostka && it.liczba == nowa.liczba }) {
                // Rules are appended without sorting, so the screen and the saved JSON keep the
                // order in which they were added.
                regulyLista.add(nowa)
                renderujReguly()
                zapiszReguly()
                binding.eRegLiczba.setText("")
            }
        }

        // These loads run independently. zaladujUstawieniaAplikacji calls zaladujRelacje again
        // once the settings arrive, so the relations are fetched twice when the screen opens.
        zaladujProfil()
        zaladujRelacje()
        // Widget settings come from WidgetPrefs on the device and are filled in right away,
        // without waiting for the server.
        inicjujUstawieniaWidzetow()
        zaladujUstawieniaAplikacji()
    }

    // Wyjście z ekranu (np. wstecz, które nie zabiera fokusu) zapisuje pole tak jak jego opuszczenie.
    override fun onPause() {
        // Clearing the focus triggers the focus-change listeners from onCreate with hasFocus
        // false. That runs the save for whichever of the default hour, digest hour or session
        // field was being edited.
        currentFocus?.clearFocus()
        super.onPause()
    }

    // === Relacje — ładowanie ===

    fun zaladujRelacje() {
        // A Wynik.Ok result carries the relation list for rendering. A Wynik.Blad result puts its
        // message into the shared collaboration status line.
        lifecycleScope.launch {
            when (val r = ApiKlient.pobierzRelacje(this@UstawieniaActivity)) {
                is Wynik.Ok -> renderujRelacje(r.dane)
                is Wynik.Blad -> pokazKomunikat("Błąd ładowania: ${r.wiadomosc}", blad = true)
            }
        }
    }

    // === Relacje — rendering ===

    private fun renderujRelacje(relacje: List<Relacja>) {
        // Only invitations addressed to this user (status oczekuje and jestemInicjatorem false)
        // get accept and reject rows. Invitations this user sent, and relations with any other
        // status, appear in neither section.
        val oczekujace = relacje.filter { it.status == "oczekuje" && !it.jestemInicjatorem }
        val aktywne    = relacje.filter { it.status == "aktywna" }

        // Zaproszenia oczekujące
        binding.kontenerZaproszenia.removeAllViews()
        // Both containers are emptied before they are rebuilt, so a repeated load replaces the
        // rows instead of adding to them. With no pending invitations, the section title is hidden
        // too.
        if (oczekujace.isNotEmpty()) {
            binding.tytulZaproszenia.visibility = View.VISIBLE
            for (rel in oczekujace) {
                val rzad = LinearLayout(this).apply {
                    orientation = LinearLayout.HORIZONTAL
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).also { it.bottomMargin = dp(6) }
                }
                val etykieta = TextView(this).apply {
                    // Shows the initiator's name, falling back to the login when the name is null.
                    val od = rel.inicjatorImie ?: rel.inicjatorLogin
                    text = "✉ od: $od"
                    textSize = 14f
                    setTextColor(android.graphics.Color.parseColor("#e2e8f0"))
                    // Width 0 with weight 1 makes the label take all the width the two icon
                    // buttons leave over.
                    layoutParams = LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                    setPadding(dp(12), dp(12), dp(6), dp(12))
                    setBackgroundColor(android.graphics.Color.parseColor("#1e293b"))
                }
                val zielony = TextView(this).apply {
                    text = "✓"
                    textSize = 18f
                    setTextColor(android.graphics.Color.parseColor("#4ade80"))
                    setPadding(dp(14), dp(10), dp(14), dp(10))
                    setBackgroundColor(android.graphics.Color.parseColor("#1e293b"))
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).also { it.marginStart = dp(4) }
                    setOnClickListener {
                        // Each handler captures the rel of its own loop pass, so every row's
                        // accept and reject buttons act on their own relation.
                        lifecycleScope.launch { akceptujZaproszenie(this@UstawieniaActivity, rel) }
                    }
                }
                val czerwony = TextView(this).apply {
                    text = "✕"
                    textSize = 18f
                    setTextColor(android.graphics.Color.parseColor("#f87171"))
                    setPadding(dp(14), dp(10), dp(14), dp(10))
                    setBackgroundColor(android.graphics.Color.parseColor("#1e293b"))
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).also { it.marginStart = dp(4) }
                    setOnClickListener {
                        lifecycleScope.launch { odrzucZaproszenie(this@UstawieniaActivity, rel) }
                    }
                }
                rzad.addView(etykieta)
                rzad.addView(zielony)
                rzad.addView(czerwony)
                binding.kontenerZaproszenia.addView(rzad)
            }
        } else {
            binding.tytulZaproszenia.visibility = View.GONE
        }

        // Aktywne relacje
        binding.kontenerRelacje.removeAllViews()
        if (aktywne.isNotEmpty()) {
            binding.tytulRelacje.visibility = View.VISIBLE
            for (rel in aktywne) {
                // The icons are read from IkonyWidocznosci for each card. After the server
                // settings are applied to it, the relations are loaded again, so cards drawn
                // earlier get the new icons.
                val ikonaPrywatne = IkonyWidocznosci.prywatnosci(this)
                val ikonaWspolne  = IkonyWidocznosci.wspolpracy(this)

                // Kontener karty
                val karta = LinearLayout(this).apply {
                    orientation = LinearLayout.VERTICAL
                    setBackgroundColor(android.graphics.Color.parseColor("#1e293b"))
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).also { it.bottomMargin = dp(8) }
                    setPadding(dp(12), dp(10), dp(12), dp(10))
                }

                // Nagłówek — ikona współpracy + login
                val naglowek = TextView(this).apply {
                    // The header shows the partner's login only, not a name.
                    text = "$ikonaWspolne ${rel.partnerLogin}"
                    textSize = 14f
                    setTextColor(android.graphics.Color.parseColor("#e2e8f0"))
                }

                // Rząd przycisków: Prywatne | Wspólne | Zakończ
                val rzadPrzyciskow = LinearLayout(this).apply {
                    orientation = LinearLayout.HORIZONTAL
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).also { it.topMargin = dp(8) }
                }

                val btnPrywatne = TextView(this).apply {
                    text = "$ikonaPrywatne Prywatne"
                    textSize = 12f
                    // The button that matches the relation's domyslnaWidocznosc gets the highlight
                    // color. A value other than prywatne or wspolne leaves both buttons grey.
                    setTextColor(android.graphics.Color.parseColor(
                        if (rel.domyslnaWidocznosc == "prywatne") "#60a5fa" else "#64748b"))
                    setPadding(dp(10), dp(6), dp(10), dp(6))
                    setBackgroundColor(android.graphics.Color.parseColor("#0f172a"))
                    // The two visibility buttons both have width 0 and weight 1, so they share the
                    // leftover width equally, while Zakończ takes only the width of its text.
                    layoutParams = LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                }

                val btnWspolne = TextView(this).apply {
                    text = "$ikonaWspolne Wspólne"
                    textSize = 12f
                    setTextColor(android.graphics.Color.parseColor(
                        if (rel.domyslnaWidocznosc == "wspolne") "#60a5fa" else "#64748b"))
                    setPadding(dp(10), dp(6), dp(10), dp(6))
                    setBackgroundColor(android.graphics.Color.parseColor("#0f172a"))
                    layoutParams = LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f
                    ).also { it.marginStart = dp(4) }
                }

                btnPrywatne.setOnClickListener {
                    // The highlight is set only when the card is drawn, so it changes only when
                    // renderujRelacje builds the cards again.
                    lifecycleScope.launch { ustawPrywatne(this@UstawieniaActivity, rel) }
                }
                btnWspolne.setOnClickListener {
                    lifecycleScope.launch { ustawWspolne(this@UstawieniaActivity, rel) }
                }

                // Przycisk zakończenia współpracy
                val btnZakoncz = TextView(this).apply {
                    text = "Zakończ"
                    textSize = 12f
                    setTextColor(android.graphics.Color.parseColor("#f87171"))
                    setPadding(dp(10), dp(6), dp(10), dp(6))
                    setBackgroundColor(android.graphics.Color.parseColor("#0f172a"))
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).also { it.marginStart = dp(4) }
                    setOnClickListener {
                        // The relation is ended only from the dialog's positive button. Anuluj has
                        // a null listener and just closes the dialog.
                        AlertDialog.Builder(this@UstawieniaActivity)
                            .setTitle("Zakończyć współpracę?")
                            .setMessage("Usunie powiązanie z ${rel.partnerLogin}. Istniejące wydarzenia nie zostaną usunięte.")
                            .setPositiveButton("Zakończ") { _, _ ->
                                lifecycleScope.launch {
                                    zakonczWspolprace(this@UstawieniaActivity, rel)
                                }
                            }
                            .setNegativeButton("Anuluj", null)
                            .show()
                    }
                }

                rzadPrzyciskow.addView(btnPrywatne)
                rzadPrzyciskow.addView(btnWspolne)
                rzadPrzyciskow.addView(btnZakoncz)
                karta.addView(naglowek)
                karta.addView(rzadPrzyciskow)
                binding.kontenerRelacje.addView(karta)
            }
        } else {
            binding.tytulRelacje.visibility = View.GONE
        }
    }

    // === Profil ===

    private fun zaladujProfil() {
        lifecycleScope.launch {
            // An IOException is turned into a Wynik.Blad with the no-connection text, so a network
            // failure takes the same silent branch as a server error.
            when (val r = try { ApiKlient.pobierzProfil(this@UstawieniaActivity) } catch (e: IOException) { Wynik.Blad("Brak połączenia") }) {
                is Wynik.Ok -> {
                    // A key missing from the returned map puts empty text into the field instead
                    // of leaving the old text.
                    binding.eProfilImie.setText(r.dane["imie"] ?: "")
                    binding.eProfilEmail.setText(r.dane["email"] ?: "")
                }
                is Wynik.Blad -> { /* ciche niepowodzenie — pole zostaje puste */ }
            }
        }
    }

    private fun zapiszProfil() {
        val imie = binding.eProfilImie.text.toString().trim()
        val email = binding.eProfilEmail.text.toString().trim()
        // Checking stops at the first empty field. Only emptiness is checked, not the e-mail
        // format.
        if (imie.isEmpty()) { pokazKomunikatProfil("Wpisz imię", blad = true); return }
        if (email.isEmpty()) { pokazKomunikatProfil("Wpisz adres e-mail", blad = true); return }
        // The button stays disabled while the save is running, which blocks a second tap. It is
        // enabled again after both Ok and Blad.
        binding.btnZapiszProfil.isEnabled = false
        lifecycleScope.launch {
            when (val r = try { ApiKlient.zapiszProfil(this@UstawieniaActivity, imie, email) } catch (e: IOException) { Wynik.Blad("Brak połączenia") }) {
                is Wynik.Ok -> pokazKomunikatProfil("Zapisano ✓")
                is Wynik.Blad -> pokazKomunikatProfil("Błąd: ${r.wiadomosc}", blad = true)
            }
            binding.btnZapiszProfil.isEnabled = true
        }
    }

    /**
     * Uses a status line of its own for the profile section: red for errors, green otherwise. The
     * message stays visible until the next one replaces it.
     */
    private fun pokazKomunikatProfil(tekst: String, blad: Boolean = false) {
        binding.komunikatProfil.text = tekst
        binding.komunikatProfil.setTextColor(android.graphics.Color.parseColor(
            if (blad) "#f87171" else "#4ade80"))
        binding.komunikatProfil.visibility = View.VISIBLE
    }

    // === Zaproszenie do współpracy ===

    private fun zaproszUzytkownika() {
        val login = binding.eLoginZaproszenie.text.toString().trim()
        if (login.isEmpty()) {
            Toast.makeText(this, "Wpisz login użytkownika", Toast.LENGTH_SHORT).show()
            return
        }
        // The button is disabled in the same way as the profile save and enabled again after
        // either result.
        binding.btnZapros.isEnabled = false
        lifecycleScope.launch {
            when (val r = ApiKlient.zaprosDoWspolpracy(this@UstawieniaActivity, login)) {
                is Wynik.Ok -> {
                    binding.eLoginZaproszenie.setText("")
                    pokazKomunikat("Zaproszenie wysłane do $login")
                    // Reloading after a successful invitation rebuilds both relation sections from
                    // the server's new state.
                    zaladujRelacje()  // Odśwież listę po wysłaniu
                }
                is Wynik.Blad -> pokazKomunikat("Błąd: ${r.wiadomosc}", blad = true)
            }
            binding.btnZapros.isEnabled = true
        }
    }

    /**
     * This status line is shared by invitation results and relation-loading errors, so each one
     * overwrites the other.
     */
    private fun pokazKomunikat(tekst: String, blad: Boolean = false) {
        binding.komunikatWspolpraca.text = tekst
        binding.komunikatWspolpraca.setTextColor(android.graphics.Color.parseColor(
            if (blad) "#f87171" else "#4ade80"))
        binding.komunikatWspolpraca.visibility = View.VISIBLE
    }

    // === Ustawienia widżetu ===

    private fun inicjujUstawieniaWidzetow() {
        // Widok domyślny widżetów
        var aktualnyWidok = WidgetPrefs.widok(this)
        // This local function reads aktualnyWidok from the enclosing scope. Each click handler
        // sets that variable first and then calls this function to recolor the buttons and change
        // the description.
        fun renderujPrzyciskiWidokuWidget() {
            val aktywnyKolor = "#e2e8f0"
            val normalnyKolor = "#94a3b8"
            // zip pairs buttons with keys by position, so both lists must stay in the same order.
            listOf(binding.btnWidgetWidokDzis, binding.btnWidgetWidokTydzien, binding.btnWidgetWidokAktywne).zip(
                listOf("dzis", "tydzien", "aktywne")).forEach { (btn, w) ->
                btn.setTextColor(android.graphics.Color.parseColor(
                    if (aktualnyWidok == w) aktywnyKolor else normalnyKolor))
            }
            val opisy = mapOf(
                "dzis"  to "Widżet pokazuje tylko dzisiejsze wydarzenia.",
                "tydzien" to "Widżet pokazuje wydarzenia z bieżącego tygodnia.",
                "aktywne" to "Widżet pokazuje wszystkie aktywne wydarzenia (domyślne)."
            )
            // A stored view that is not one of the three keys gives an empty description and
            // leaves every button grey.
            binding.txtWidgetWidokOpis.text = opisy[aktualnyWidok] ?: ""
        }
        renderujPrzyciskiWidokuWidget()
        // Each tap keeps the same order: remember the choice, store it in WidgetPrefs, recolor the
        // buttons, then ask the placed widgets to update.
        binding.btnWidgetWidokDzis.setOnClickListener  { aktualnyWidok = "dzis";    WidgetPrefs.zapiszWidok(this,"dzis");    renderujPrzyciskiWidokuWidget(); odswiezWidgety() }
        binding.btnWidgetWidokTydzien.setOnClickListener { aktualnyWidok = "tydzien"; WidgetPrefs.zapiszWidok(this,"tydzien"); renderujPrzyciskiWidokuWidget(); odswiezWidgety() }
        binding.btnWidgetWidokAktywne.setOnClickListener { aktualnyWidok = "aktywne"; WidgetPrefs.zapiszWidok(this,"aktywne"); renderujPrzyciskiWidokuWidget(); odswiezWidgety() }

        // Liczba wydarzeń
        binding.txtIleWartosc.text = WidgetPrefs.ile(this).toString()
        // The count is read back from the displayed text, using 3 when it is not a number, and
        // then clamped to 1..10. For example, minus on 1 gives 0, which becomes 1, and that same
        // value is saved again.
        binding.btnIleMinus.setOnClickListener {
            val nowa = (binding.txtIleWartosc.text.toString().toIntOrNull() ?: 3) - 1
            val ile = nowa.coerceIn(1, 10)
            binding.txtIleWartosc.text = ile.toString()
            WidgetPrefs.zapiszIle(this, ile)
            odswiezWidgety()
        }
        binding.btnIlePlus.setOnClickListener {
            // Plus on 10 gives 11, which is clamped back to 10. The value is still saved and the
            // widgets are still refreshed.
            val nowa = (binding.txtIleWartosc.text.toString().toIntOrNull() ?: 3) + 1
            val ile = nowa.coerceIn(1, 10)
            binding.txtIleWartosc.text = ile.toString()
            WidgetPrefs.zapiszIle(this, ile)
            odswiezWidgety()
        }

        // Pokazuj date
        binding.swPokazujDate.isChecked = WidgetPrefs.pokazujDate(this)
        // The switch's new state is stored as soon as it changes, and then the widgets are
        // refreshed.
        binding.swPokazujDate.setOnCheckedChangeListener { _, isChecked ->
            WidgetPrefs.zapiszPokazujDate(this, isChecked)
            odswiezWidgety()
        }

        // Styl — toggle trzech przycisków.
        aktualizujPrzyciskiStylu(WidgetPrefs.styl(this))

        // Each style button saves, redraws and refreshes in the same order as the view buttons.
        // The style strings must match the keys in aktualizujPrzyciskiStylu.
        binding.btnStylKompaktowy.setOnClickListener  { WidgetPrefs.zapiszStyl(this, "kompaktowy");  aktualizujPrzyciskiStylu("kompaktowy");  odswiezWidgety() }
        binding.btnStylStandardowy.setOnClickListener { WidgetPrefs.zapiszStyl(this, "standardowy"); aktualizujPrzyciskiStylu("standardowy"); odswiezWidgety() }
        binding.btnStylDuzy.setOnClickListener        { WidgetPrefs.zapiszStyl(this, "duzy");        aktualizujPrzyciskiStylu("duzy");        odswiezWidgety() }
    }

    private fun aktualizujPrzyciskiStylu(aktywny: String) {
        // The highlight color is looked up in the current theme, so it follows the Material
        // primary color and is not a fixed value.
        val aktywnyKolor = resources.getColor(
            com.google.android.material.R.color.design_default_color_primary, theme)
        val normalnyKolor = android.graphics.Color.parseColor("#94a3b8")
        val opisy = mapOf(
            "kompaktowy"  to "Kompaktowy — mały tekst, do 5 wydarzeń. Dobry na wąski kafelek.",
            "standardowy" to "Standardowy — średni tekst 14sp. Dobry na kafelek 3×3.",
            "duzy"        to "Duży — większy tekst 16sp. Dobry na kafelek 4×4."
        )
        listOf(binding.btnStylKompaktowy to "kompaktowy",
               binding.btnStylStandardowy to "standardowy",
               binding.btnStylDuzy to "duzy").forEach { (btn, styl) ->
            if (styl == aktywny) {
                // The active button gets the primary color for both outline and text. Every other
                // button gets a fixed dark outline and grey text.
                btn.setStrokeColorResource(com.google.android.material.R.color.design_default_color_primary)
                btn.setTextColor(aktywnyKolor)
            } else {
                btn.strokeColor = android.content.res.ColorStateList.valueOf(
                    android.graphics.Color.parseColor("#334155"))
                btn.setTextColor(normalnyKolor)
            }
        }
        // A style that is not one of the three keys gives an empty description and no highlighted
        // button.
        binding.txtStylOpis.text = opisy[aktywny] ?: ""
    }

    // Odśwież wszystkie widżety
    private fun odswiezWidgety() {
        // The three widget types are refreshed in different ways. WidgetDzis and WidgetPojedyncze
        // each get an ACTION_APPWIDGET_UPDATE broadcast, while WidgetLista only has the data
        // behind R.id.widget_lista marked as changed.
        val manager = AppWidgetManager.getInstance(this)

        // Widget Dzis
        val idsDzis = manager.getAppWidgetIds(ComponentName(this, WidgetDzis::class.java))
        // A broadcast is sent only when at least one widget of that type is placed.
        if (idsDzis.isNotEmpty()) {
            val intent = Intent(this, WidgetDzis::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                // The intent names the provider class, and EXTRA_APPWIDGET_IDS lists which placed
                // instances should update.
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsDzis)
            }
            sendBroadcast(intent)
        }

        // Widget Lista
        val idsLista = manager.getAppWidgetIds(ComponentName(this, WidgetLista::class.java))
        // For an empty id array, forEach simply does nothing.
        idsLista.forEach { manager.notifyAppWidgetViewDataChanged(it, R.id.widget_lista) }

        // Widget Pojedyncze
        val idsPoj = manager.getAppWidgetIds(ComponentName(this, WidgetPojedyncze::class.java))
        if (idsPoj.isNotEmpty()) {
            val intent = Intent(this, WidgetPojedyncze::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsPoj)
            }
            sendBroadcast(intent)
        }
    }

    // === Ustawienia globalne (z serwera) ===

    private fun zaladujUstawieniaAplikacji() {
        // All three loads run one after another in this single coroutine, so a slow settings call
        // also delays the intervals and the rules.
        lifecycleScope.launch {
            // Ustawienia
            when (val r = try { pobierzUstawieniaUzytkownika(this@UstawieniaActivity) } catch (e: IOException) { Wynik.Blad("Brak połączenia") }) {
                is Wynik.Ok -> {
                    // u is a map from string keys to string values. A missing key gives null, and
                    // each read below supplies its own default.
                    val u = r.dane
                    // Ikony widoczności
                    IkonyWidocznosci.zastosuj(this@UstawieniaActivity, u)
                    // Relacje — przerysuj kafelki z aktualnymi ikonami
                    zaladujRelacje()
                    // Domyślny widok
                    aktualnyWidokUst = u["domyslny_widok"] ?: "aktywne"
                    // Called after aktualnyWidokUst is updated, so the highlight matches the
                    // server's value, or aktywne when none is set.
                    renderujPrzyciskiWidoku()
                    // Domyślna godzina
                    val godz = u["domyslna_godzina"] ?: ""
                    // An empty or missing value leaves the field as the layout created it.
                    if (godz.isNotEmpty()) binding.eDomyslnaGodzina.setText(godz)
                    // Digest
                    val digestWlaczony = u["digest_wlaczony"] == "1"
                    binding.swDigest.isChecked = digestWlaczony
                    binding.layoutDigestOpcje.visibility = if (digestWlaczony) View.VISIBLE else View.GONE
                    val digestGodz = u["digest_godzina"] ?: ""
                    if (digestGodz.isNotEmpty()) binding.eDigestGodzina.setText(digestGodz)
                    // The digest range falls back to dzis. The buttons are recolored only after
                    // the session field below is filled.
                    aktualnyDigestWidok = u["digest_widok"] ?: "dzis"
                    // TTL sesji Android (domyślnie 7 dni)
                    binding.eSesjaAndroidDni.setText(u["sesja_android_ttl_dni"] ?: "7")
                    // This runs only on Ok. After a Blad the digest buttons keep the colors from
                    // the layout.
                    renderujPrzyciskiDigestu()
                }
                is Wynik.Blad -> { /* pomijamy — zostaną domyślne wartości */ }
            }
            // Interwały
            when (val r = try { pobierzInterwaly(this@UstawieniaActivity) } catch (e: IOException) { Wynik.Blad("Brak połączenia") }) {
                is Wynik.Ok -> { interwalyLista = r.dane.toMutableList(); interwalyWczytane = true }
                is Wynik.Blad -> interwalyLista = mutableListOf(15, 30, 45, 60, 120, 360, 720, 1440)
            }
            // If loading fails, the fixed default list is shown but never sent, because adding and
            // removing wait for a loaded list. A list from the server is shown in the order it
            // arrives; only adding a new interval sorts it.
            renderujInterwaly()
            // Reguły
            when (val r = try { ApiKlient.pobierzReguly(this@UstawieniaActivity) } catch (e: IOException) { Wynik.Blad("Brak połączenia") }) {
                is Wynik.Ok -> { regulyLista = r.dane.toMutableList(); regulyWczytane = true }
                is Wynik.Blad -> regulyLista = mutableListOf()
            }
            // After a failed load the rule list is empty and regulyWczytane stays false.
            renderujReguly()
        }
    }

    // === Domyślny widok wydarzeń ===

    private var aktualnyWidokUst: String = "aktywne"

    /**
     * The choice and its highlight change at once. The save runs in the background and its result
     * is not read here.
     */
    private fun ustawWidokApp(widok: String) {
        aktualnyWidokUst = widok
        renderujPrzyciskiWidoku()
        // Zapisz od razu na serwerze
        lifecycleScope.launch {
            // The key domyslny_widok is the same one the load reads back.
            ApiKlient.zapiszUstawienieSerwer(this@UstawieniaActivity, "domyslny_widok", widok)
        }
    }

    /**
     * When aktualnyWidokUst matches none of the four keys, every button stays grey.
     */
    private fun renderujPrzyciskiWidoku() {
        val aktywny  = "#e2e8f0"
        val normalny = "#94a3b8"
        val pairs = listOf(
            binding.btnWidokAktywne to "aktywne",
            binding.btnWidokDzis    to "dzis",
            binding.btnWidokTydzien to "tydzien",
            binding.btnWidokWszystkie to "wszystkie"
        )
        for ((btn, w) in pairs) {
            btn.setTextColor(android.graphics.Color.parseColor(
                if (aktualnyWidokUst == w) aktywny else normalny))
        }
    }

    // === Digest dzienny ===

    /** Wybiera zakres digestu i zapisuje od razu na serwerze. */
    private fun ustawDigestWidok(widok: String) {
        aktualnyDigestWidok = widok
        renderujPrzyciskiDigestu()
        lifecycleScope.launch {
            // The key digest_widok is the same one the load reads back.
            ApiKlient.zapiszUstawienieSerwer(this@UstawieniaActivity, "digest_widok", widok)
        }
    }

    /** Zapisuje TTL sesji na urządzeniu Android (0–99 dni). */
    private fun zapiszSesjeAndroidDni() {
        // Text that is not a number falls back to 7, and the result is clamped to 0..99. For
        // example, 150 becomes 99 and abc becomes 7.
        val dni = (binding.eSesjaAndroidDni.text.toString().toIntOrNull() ?: 7).coerceIn(0, 99)
        // The clamped value is written back into the field so it shows what is sent. Setting the
        // text does not change focus, so the focus listener does not fire again.
        binding.eSesjaAndroidDni.setText(dni.toString())
        lifecycleScope.launch {
            ApiKlient.zapiszUstawienieSerwer(this@UstawieniaActivity,
                "sesja_android_ttl_dni", dni.toString())
        }
    }

    /**
     * The same highlight rule as the event-view buttons, applied to the three digest ranges.
     */
    private fun renderujPrzyciskiDigestu() {
        val aktywny  = "#e2e8f0"
        val normalny = "#94a3b8"
        val pairs = listOf(
            binding.btnDigestDzis        to "dzis",
            binding.btnDigestDniRobocze  to "dni_robocze",
            binding.btnDigestTydzien     to "tydzien"
        )
        for ((btn, w) in pairs) {
            btn.setTextColor(android.graphics.Color.parseColor(
                if (aktualnyDigestWidok == w) aktywny else normalny))
        }
    }

    // === Interwały czasowe ===

    private fun renderujInterwaly() {
        // Every change rebuilds all interval rows from interwalyLista.
        binding.kontenerInterwaly.removeAllViews()
        for (min in interwalyLista) {
            val rzad = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).also { it.bottomMargin = dp(4) }
            }
            val etykieta = TextView(this).apply {
                text = formatujMinuty(min)
                textSize = 13f
                setTextColor(android.graphics.Color.parseColor("#e2e8f0"))
                layoutParams = LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                setPadding(dp(10), dp(8), dp(6), dp(8))
                setBackgroundColor(android.graphics.Color.parseColor("#1e293b"))
            }
            val usun = TextView(this).apply {
                text = "✕"
                textSize = 14f
                setTextColor(android.graphics.Color.parseColor("#f87171"))
                setPadding(dp(12), dp(8), dp(12), dp(8))
                setBackgroundColor(android.graphics.Color.parseColor("#1e293b"))
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).also { it.marginStart = dp(4) }
                setOnClickListener {
                    // Deleting is refused before the list is loaded, for the same reason as
                    // adding: the save would replace the stored list.
                    if (!interwalyWczytane) { Toast.makeText(this@UstawieniaActivity, "Zapisane interwały nie są wczytane", Toast.LENGTH_SHORT).show(); return@setOnClickListener }
                    // remove(min) on a MutableList of Int removes the first element equal to min,
                    // not the item at index min.
                    interwalyLista.remove(min)
                    renderujInterwaly()
                    zapiszInterwaly()
                }
            }
            rzad.addView(etykieta)
            rzad.addView(usun)
            binding.kontenerInterwaly.addView(rzad)
        }
    }

    private fun zapiszInterwaly() {
        // Serializacja prosta: JSON array obiektów {"minuty": n}
        val json = "[${interwalyLista.joinToString(",") { """{"minuty":$it}""" }}]"
        lifecycleScope.launch {
            // Every save sends the whole array under interwaly_czasowe.
            ApiKlient.zapiszUstawienieSerwer(this@UstawieniaActivity, "interwaly_czasowe", json)
        }
    }

    // === Reguły regularności ===

    private fun renderujReguly() {
        // Every change rebuilds all rule rows from regulyLista.
        binding.kontenerReguly.removeAllViews()
        for (reg in regulyLista) {
            val rzad = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).also { it.bottomMargin = dp(4) }
            }
            val etykieta = TextView(this).apply {
                text = formatujRegule(reg)
                textSize = 13f
                setTextColor(android.graphics.Color.parseColor("#e2e8f0"))
                layoutParams = LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                setPadding(dp(10), dp(8), dp(6), dp(8))
                setBackgroundColor(android.graphics.Color.parseColor("#1e293b"))
            }
            val usun = TextView(this).apply {
                text = "✕"
                textSize = 14f
                setTextColor(android.graphics.Color.parseColor("#f87171"))
                setPadding(dp(12), dp(8), dp(12), dp(8))
                setBackgroundColor(android.graphics.Color.parseColor("#1e293b"))
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).also { it.marginStart = dp(4) }
                setOnClickListener {
                    // Removes the first element equal to reg, so equality as defined by
                    // ReguleRegularnosci decides which entry goes.
                    regulyLista.remove(reg)
                    renderujReguly()
                    zapiszReguly()
                }
            }
            rzad.addView(etykieta)
            rzad.addView(usun)
            binding.kontenerReguly.addView(rzad)
        }
    }

    private fun zapiszReguly() {
        // For example, one rule of 2 weeks becomes [{"jednostka":"tydzien","liczba":2}], and it is
        // sent whole under reguly_regularnosci.
        val json = "[${regulyLista.joinToString(",") {
            """{"jednostka":"${it.jednostka}","liczba":${it.liczba}}"""
        }}]"
        lifecycleScope.launch {
            ApiKlient.zapiszUstawienieSerwer(this@UstawieniaActivity, "reguly_regularnosci", json)
        }
    }

    // === Formatowanie ===

    private fun formatujMinuty(m: Int): String = when {
        // Integer division drops the remainder: 45 gives 45 min, 90 gives 1 godz., 1500 gives 1
        // dni and 2880 gives 2 dni.
        m < 60   -> "$m min"
        m < 1440 -> "${m / 60} godz."
        else     -> "${m / 1440} dni"
    }

    private fun formatujRegule(r: ReguleRegularnosci): String {
        // A count of 1 is left out, so (tydzien, 1) reads "co tydzień", while (tydzien, 3) reads
        // "co 3 tygodnie" and (godzina, 12) reads "co 12 godzin".
        val n = if (r.liczba == 1) "" else "${r.liczba} "
        val jedn = mapOf(
            "godzina"  to if (r.liczba == 1) "godzinę" else if (r.liczba < 5) "godziny" else "godzin",
            "dzien"    to if (r.liczba == 1) "dzień" else "dni",
            "tydzien"  to if (r.liczba == 1) "tydzień" else if (r.liczba < 5) "tygodnie" else "tygodni",
            "miesiac"  to if (r.liczba == 1) "miesiąc" else if (r.liczba < 5) "miesiące" else "miesięcy",
            "rok"      to if (r.liczba == 1) "rok" else if (r.liczba < 5) "lata" else "lat"
        )
        // A unit with no entry in the map is shown as its raw key.
        return "co $n${jedn[r.jednostka] ?: r.jednostka}"
    }

    // === Pomocnicza konwersja dp ===

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
