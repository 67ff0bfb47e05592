/*
 * Shows one submitted item (title, type, author, status and a thread of entries) chosen by the
 * "id" intent extra, and lets the user add entries and, as admin, change its status. Data flows
 * from zaladuj, which fetches a ZgloszenieSzczegoly and passes it to renderuj, which redraws the
 * whole screen. The status buttons and the add-entry button call ApiKlient and, on success, call
 * zaladuj again so the screen is rebuilt from fresh server data. renderuj also sets which admin
 * controls are visible, and dodajWpis reads that visibility, so a render has to happen before an
 * entry is sent.
 */
package pl.teldetix.app

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch
import java.io.IOException
import pl.teldetix.app.databinding.ActivityZgloszenieSzczegolyBinding

class ZgloszenieSzczegolyActivity : AppCompatActivity() {

    private lateinit var binding: ActivityZgloszenieSzczegolyBinding
    /**
     * Zero means no item was passed; onCreate closes the screen in that case.
     */
    private var idZgloszenia: Int = 0
    private var aktualne: ZgloszenieSzczegoly? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityZgloszenieSzczegolyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // getIntExtra returns the default 0 when the extra is absent, so a missing id finishes the
        // activity before any listener is attached.
        idZgloszenia = intent.getIntExtra("id", 0)
        if (idZgloszenia == 0) {
            finish(); return
        }

        binding.btnPowrot.setOnClickListener { finish() }
        // These status strings must match the keys in mapaPrzyciskowStatusu and the cases in
        // renderuj, or no button is highlighted.
        binding.btnStatusNowe.setOnClickListener { zmienStatus("nowe") }
        binding.btnStatusRealizacja.setOnClickListener { zmienStatus("w_realizacji") }
        binding.btnStatusRozwiazane.setOnClickListener { zmienStatus("rozwiazane") }
        binding.btnStatusOdrzucone.setOnClickListener { zmienStatus("odrzucone") }
        binding.btnDodajWpis.setOnClickListener { dodajWpis() }
    }

    override fun onResume() {
        super.onResume()
        // Loading here instead of in onCreate reloads the item every time the screen comes back to
        // the foreground.
        zaladuj()
    }

    private fun zaladuj() {
        lifecycleScope.launch {
            // An IOException is turned into Blad so a network failure takes the same path as a
            // server error: a long toast and the screen closes. Other exception types are not
            // caught here.
            when (val r = try { pobierzZgloszenie(this@ZgloszenieSzczegolyActivity, idZgloszenia) } catch (e: IOException) { Wynik.Blad("Brak połączenia") }) {
                is Wynik.Ok -> {
                    aktualne = r.dane
                    renderuj(r.dane)
                }
                is Wynik.Blad -> {
                    Toast.makeText(this@ZgloszenieSzczegolyActivity, "Błąd: ${r.wiadomosc}", Toast.LENGTH_LONG).show()
                    finish()
                }
            }
        }
    }

    private fun renderuj(z: ZgloszenieSzczegoly) {
        binding.ikona.text = when (z.typ) {
            "blad" -> "🐞"
            "propozycja" -> "💡"
            else -> "💬"
        }
        binding.tytul.text = z.tytul

        // Prefers the display name, then the login, then "?".
        val autor = z.autorImie ?: z.autorLogin ?: "?"
        // Replaces "T" with a space and keeps 16 characters, which for a value shaped like
        // yyyy-MM-ddTHH:mm:ss leaves date, hours and minutes. A null timestamp prints as empty.
        val utw = z.createdAt?.replace("T", " ")?.take(16) ?: ""
        binding.meta.text = "${z.typEtykieta} · Od: $autor · Utworzono $utw"

        // Status
        val (bg, fg) = when (z.status) {
            "w_realizacji" -> "#451a03" to "#fbbf24"
            "rozwiazane"   -> "#064e3b" to "#6ee7b7"
            "nowe"         -> "#1e3a5f" to "#93c5fd"
            "odrzucone"    -> "#334155" to "#94a3b8"
            else           -> "#334155" to "#94a3b8"
        }
        // Any status not listed above gets the same slate colours as "odrzucone".
        binding.status.text = z.statusEtykieta
        binding.status.setBackgroundColor(Color.parseColor(bg))
        binding.status.setTextColor(Color.parseColor(fg))

        // Sekcja zmiany statusu — widoczna tylko dla admina
        binding.sekcjaStatus.visibility = if (z.czyAdmin) View.VISIBLE else View.GONE
        // Highlights only the button whose key equals the current status. An unrecognised status
        // leaves every button transparent.
        if (z.czyAdmin) {
            val przyciski = mapaPrzyciskowStatusu()
            przyciski.forEach { (k, btn) ->
                val aktywny = k == z.status
                btn.setBackgroundColor(if (aktywny) Color.parseColor("#2563eb") else Color.TRANSPARENT)
                btn.setTextColor(if (aktywny) Color.WHITE else Color.parseColor("#94a3b8"))
            }
        }

        // Checkbox "jako odpowiedź AI" — pokazuj tylko adminowi
        binding.cbJakoAi.visibility = if (z.czyAdmin) View.VISIBLE else View.GONE

        // Etykieta nad edit-textem
        binding.etykietaWpis.text = if (z.czyAdmin && !z.moje) "Twoja odpowiedź:" else "Dopisz coś:"
        // An admin viewing someone else's item is prompted to reply. Everyone else, including an
        // admin on their own item, is prompted to add notes.
        binding.eWpis.hint = if (z.czyAdmin && !z.moje) "Odpisz autorowi..."
                              else "Dopisz uwagi, dodatkowe informacje..."

        // Wpisy
        binding.kontenerWpisy.removeAllViews()
        // The container was just cleared so that repeated loads do not stack duplicate rows. The
        // session login is used to mark the user's own entries.
        val mojLogin = Sesja.login(this)
        for (w in z.wpisy) {
            val ai = w.autorTyp == "ai"
            // AI entries never count as the user's own, even when their login matches.
            val moj = !ai && w.autorLogin == mojLogin

            // The row spans the full width so its gravity can push the card to the right for own
            // entries and to the left for others.
            val rzad = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                gravity = if (moj) Gravity.END else Gravity.START
                val mp = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { bottomMargin = dp(8) }
                layoutParams = mp
            }

            val karta = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(12), dp(10), dp(12), dp(10))
                val tlo = when {
                    ai -> "#3b1d6b"
                    moj -> "#1e3a5f"
                    else -> "#1e293b"
                }
                setBackgroundColor(Color.parseColor(tlo))
                // Cap of 85% of screen width, for example 918 px on a 1080 px wide screen.
                val maxW = (resources.displayMetrics.widthPixels * 0.85).toInt()
                val mp = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { gravity = if (moj) Gravity.END else Gravity.START }
                layoutParams = mp
                minimumWidth = dp(120)
                // The width is known only after layout, so the check is posted. A card wider than
                // maxW gets fixed-width params of maxW.
                post {
                    val lp = layoutParams
                    if (width > maxW) layoutParams = LinearLayout.LayoutParams(maxW, lp.height)
                }
            }

            val naglowek = TextView(this).apply {
                text = if (ai) "AI · ${w.createdAt?.replace("T", " ")?.take(16) ?: ""}"
                       else "${w.autorImie ?: w.autorLogin ?: "?"} · ${w.createdAt?.replace("T", " ")?.take(16) ?: ""}"
                textSize = 11f
                setTextColor(Color.parseColor(if (ai) "#c4b5fd" else "#94a3b8"))
            }
            val tresc = TextView(this).apply {
                text = w.tresc
                textSize = 14f
                setTextColor(Color.parseColor("#e2e8f0"))
                setPadding(0, dp(4), 0, 0)
            }
            karta.addView(naglowek)
            karta.addView(tresc)

            // Cost is shown only for AI entries that have costUsd. For example, 0.0125 USD at a
            // rate of 4.0 gives 0.05, printed with four decimals. Missing token counts print as 0,
            // and the model name is appended only when it is not blank.
            if (ai && w.costUsd != null) {
                val pln = w.costUsd * z.usdPlnRate
                val info = TextView(this).apply {
                    text = "Koszt: %.4f zł (%d in / %d out%s)".format(
                        pln,
                        w.tokenyInput ?: 0,
                        w.tokenyOutput ?: 0,
                        (if (!w.model.isNullOrBlank()) ", ${w.model}" else "")
                    )
                    textSize = 11f
                    setTextColor(Color.parseColor("#a78bfa"))
                    setPadding(0, dp(6), 0, 0)
                }
                karta.addView(info)
            }

            rzad.addView(karta)
            binding.kontenerWpisy.addView(rzad)
        }
    }

    /**
     * The keys are the same status strings sent by the button listeners in onCreate.
     */
    private fun mapaPrzyciskowStatusu(): Map<String, MaterialButton> = mapOf(
        "nowe" to binding.btnStatusNowe,
        "w_realizacji" to binding.btnStatusRealizacja,
        "rozwiazane" to binding.btnStatusRozwiazane,
        "odrzucone" to binding.btnStatusOdrzucone
    )

    private fun zmienStatus(nowy: String) {
        lifecycleScope.launch {
            // On success the item is reloaded to show the new status. On failure only a toast
            // appears and the screen stays as it was.
            when (val r = ApiKlient.zmienStatusZgloszenia(this@ZgloszenieSzczegolyActivity, idZgloszenia, nowy)) {
                is Wynik.Ok -> {
                    Toast.makeText(this@ZgloszenieSzczegolyActivity, "Status zmieniony.", Toast.LENGTH_SHORT).show()
                    zaladuj()
                }
                is Wynik.Blad -> Toast.makeText(this@ZgloszenieSzczegolyActivity, "Błąd: ${r.wiadomosc}", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun dodajWpis() {
        val tresc = binding.eWpis.text.toString().trim()
        // Input that is empty after trimming is rejected locally without a request.
        if (tresc.isEmpty()) {
            Toast.makeText(this, "Wpisz treść", Toast.LENGTH_SHORT).show(); return
        }
        // The checkbox counts only while it is visible, which the last render allows only for
        // admins, so a checked but hidden box is never sent as true.
        val jakoAi = binding.cbJakoAi.isChecked && binding.cbJakoAi.visibility == View.VISIBLE
        // Disabling the button while the request runs stops a second submit of the same text.
        binding.btnDodajWpis.isEnabled = false
        lifecycleScope.launch {
            when (val r = ApiKlient.dodajWpisZgloszenia(this@ZgloszenieSzczegolyActivity, idZgloszenia, tresc, jakoAi)) {
                is Wynik.Ok -> {
                    // The input and checkbox are cleared only on success, so the typed text
                    // survives a failed send.
                    binding.eWpis.setText("")
                    binding.cbJakoAi.isChecked = false
                    zaladuj()
                }
                is Wynik.Blad -> Toast.makeText(this@ZgloszenieSzczegolyActivity, "Błąd: ${r.wiadomosc}", Toast.LENGTH_LONG).show()
            }
            // Runs after either outcome, so the button is always usable again.
            binding.btnDodajWpis.isEnabled = true
        }
    }

    /**
     * Converts dp to pixels and truncates the result. For example, at density 2.75, dp(12) gives
     * 33.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()
}
