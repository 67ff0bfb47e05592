/*
 * Shows and edits the logged-in user's profile: name, e-mail, an on/off switch for chat e-mail
 * notifications, and an icon picked from a row of buttons. Users who are not logged in are sent to
 * LoginActivity instead. On start the profile is loaded from ApiKlient, and Save sends the edited
 * values back. Both requests run in lifecycleScope and turn an IOException into Wynik.Blad, so
 * network errors take the normal error branch. Every icon tap changes only wybranaIkona and
 * rebuilds the whole icon row.
 */
package pl.teldetix.app

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import java.io.IOException
import pl.teldetix.app.databinding.ActivityProfilBinding

class ProfilActivity : AppCompatActivity() {

    private lateinit var binding: ActivityProfilBinding
    /**
     * An empty string means no icon is chosen. This value is also what gets sent on save.
     */
    private var wybranaIkona: String = ""
    /**
     * Filled from the "ikony" text by trimming each line and dropping blank ones, so "a\n b \n\n"
     * gives [a, b].
     */
    private var ikonyProfilu: List<String> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The method returns before binding is set, so no other method may run for a logged-out
        // user.
        if (!Sesja.czyZalogowany(this)) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }
        binding = ActivityProfilBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnPowrot.setOnClickListener { finish() }
        binding.btnZapisz.setOnClickListener { zapiszProfil() }
        binding.txtWersja.text = "v0.1.78"
        zaladujProfil()
    }

    private fun zaladujProfil() {
        // Save stays disabled until the load finishes, whether it succeeds or fails, so the form
        // is not saved before the server values arrive.
        binding.btnZapisz.isEnabled = false
        lifecycleScope.launch {
            when (val r = try { ApiKlient.pobierzProfil(this@ProfilActivity) } catch (e: IOException) { Wynik.Blad("Brak połączenia") }) {
                is Wynik.Ok -> {
                    binding.eImie.setText(r.dane["imie"] ?: "")
                    binding.eEmail.setText(r.dane["email"] ?: "")
                    wybranaIkona = r.dane["ikona"] ?: ""
                    // Dostępne ikony przychodzą jako tekst, po jednej w linii.
                    ikonyProfilu = (r.dane["ikony"] ?: "").split("\n").map { it.trim() }.filter { it.isNotEmpty() }
                    // Any value other than "0", including a missing key, turns the switch on.
                    binding.swChatEmail.isChecked = (r.dane["chat_email_powiadomienia"] != "0")
                    odswiezIkony()
                }
                is Wynik.Blad -> {
                    pokazKomunikat("Blad: ${r.wiadomosc}", true)
                    // Only this exact server message redirects to login. Any other error just
                    // shows the message.
                    if (r.wiadomosc == "Niezalogowany") {
                        startActivity(Intent(this@ProfilActivity, LoginActivity::class.java))
                        finish()
                    }
                }
            }
            binding.btnZapisz.isEnabled = true
        }
    }

    private fun zapiszProfil() {
        val imie = binding.eImie.text.toString().trim()
        val email = binding.eEmail.text.toString().trim()
        // The name is checked before the e-mail, so only one error message shows at a time.
        if (imie.isEmpty()) { pokazKomunikat("Wpisz nazwe", true); return }
        if (email.isEmpty()) { pokazKomunikat("Wpisz adres e-mail", true); return }
        binding.btnZapisz.isEnabled = false
        lifecycleScope.launch {
            // The switch state and the chosen icon are read when the request starts.
            when (val r = try { ApiKlient.zapiszProfil(this@ProfilActivity, imie, email, binding.swChatEmail.isChecked, wybranaIkona) } catch (e: IOException) { Wynik.Blad("Brak połączenia") }) {
                is Wynik.Ok -> {
                    pokazKomunikat("Zapisano")
                    Toast.makeText(this@ProfilActivity, "Zapisano profil", Toast.LENGTH_SHORT).show()
                }
                is Wynik.Blad -> pokazKomunikat("Blad: ${r.wiadomosc}", true)
            }
            binding.btnZapisz.isEnabled = true
        }
    }

    /**
     * Errors (czerwony true) show in red and success in green. The message stays visible until it
     * is replaced.
     */
    private fun pokazKomunikat(tekst: String, czerwony: Boolean = false) {
        binding.komunikat.text = tekst
        binding.komunikat.setTextColor(Color.parseColor(if (czerwony) "#f87171" else "#4ade80"))
        binding.komunikat.visibility = View.VISIBLE
    }

    /**
     * The row is cleared and rebuilt on every call. The "Brak" button, keyed by the empty string,
     * always comes first.
     */
    private fun odswiezIkony() {
        binding.listaIkon.removeAllViews()
        dodajPrzyciskIkony(ikona = "", tekst = "Brak")
        ikonyProfilu.forEach { ikona -> dodajPrzyciskIkony(ikona = ikona, tekst = ikona) }
        // An icon made only of whitespace also shows as "-".
        binding.txtIkona.text = wybranaIkona.ifBlank { "-" }
        binding.txtIkonaOpis.text = if (wybranaIkona.isBlank()) "Brak ikonki" else "Wybrana ikonka"
    }

    private fun dodajPrzyciskIkony(ikona: String, tekst: String) {
        // The highlight is fixed when the button is built. A tap calls odswiezIkony to move it.
        val aktywna = ikona == wybranaIkona
        val przycisk = TextView(this).apply {
            text = tekst
            // The text-only "Brak" button gets smaller text and a wider minimum width.
            textSize = if (ikona.isBlank()) 12f else 22f
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
            setTextColor(Color.parseColor(if (aktywna) "#ffffff" else "#cbd5e1"))
            background = tloIkony(aktywna)
            minWidth = dp(if (ikona.isBlank()) 56 else 44)
            minHeight = dp(44)
            setPadding(dp(10), 0, dp(10), 0)
            contentDescription = if (ikona.isBlank()) "Brak ikonki" else "Ikonka $ikona"
            setOnClickListener {
                // Only local state changes here. The server sees the choice after Save.
                wybranaIkona = ikona
                odswiezIkony()
            }
        }
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44))
        lp.marginEnd = dp(8)
        binding.listaIkon.addView(przycisk, lp)
    }

    private fun tloIkony(aktywna: Boolean): GradientDrawable = GradientDrawable().apply {
        cornerRadius = dp(6).toFloat()
        setColor(Color.parseColor(if (aktywna) "#0369a1" else "#1e293b"))
        setStroke(dp(1), Color.parseColor(if (aktywna) "#38bdf8" else "#334155"))
    }

    /**
     * Converts dp to pixels and rounds down: 44 dp at density 2.75 gives 121 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
