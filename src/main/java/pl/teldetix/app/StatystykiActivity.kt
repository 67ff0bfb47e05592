/*
 * Shows the statistics screen. onCreate inflates the binding and starts a single load. The load
 * shows a loading text, fetches with pobierzStatystykiBlok on Dispatchers.IO, then on the main
 * thread either fills the counters and category list or shows the error message in place of the
 * loading text. An IOException from the fetch becomes a "Brak połączenia" error instead of a
 * crash. The "Niezalogowany" error sends the user to LoginActivity and closes this screen.
 */
package pl.teldetix.app

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.teldetix.app.databinding.ActivityStatystykiBinding
import java.io.IOException

class StatystykiActivity : AppCompatActivity() {

    private lateinit var binding: ActivityStatystykiBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStatystykiBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnPowrot.setOnClickListener { finish() }
        zaladuj()
    }

    /**
     * The content stays hidden until a successful result arrives, so partial or stale numbers are
     * never shown.
     */
    private fun zaladuj() {
        binding.txtLadowanie.text = "Ładowanie…"
        binding.txtLadowanie.visibility = View.VISIBLE
        binding.scrollTresc.visibility = View.GONE
        lifecycleScope.launch {
            // The try covers only the IO call. The when branch runs back on the main thread
            // because lifecycleScope launches on Dispatchers.Main, and the job is cancelled when
            // the activity is destroyed.
            when (val r = try { withContext(Dispatchers.IO) { pobierzStatystykiBlok(this@StatystykiActivity) } } catch (e: IOException) { Wynik.Blad("Brak połączenia") }) {
                is Wynik.Ok -> {
                    pokaz(r.dane)
                    binding.txtLadowanie.visibility = View.GONE
                    binding.scrollTresc.visibility = View.VISIBLE
                }
                is Wynik.Blad -> {
                    binding.txtLadowanie.text = "Błąd: ${r.wiadomosc}"
                    // The redirect depends on an exact match of the message; any other error keeps
                    // the screen open, showing the error text.
                    if (r.wiadomosc == "Niezalogowany") {
                        startActivity(Intent(this@StatystykiActivity, LoginActivity::class.java))
                        finish()
                    }
                }
            }
        }
    }

    private fun pokaz(s: Statystyki) {
        binding.txtStreakLiczba.text = "🔥 ${s.streak}"
        binding.txtDzis.text = "Zrobione dziś: ${s.dzisZrobione}"
        binding.txtTydzien.text = "Zrobione w tym tygodniu: ${s.tydzienZrobione}"
        binding.txtMiesiac.text = "Zrobione w tym miesiącu: ${s.miesiacZrobione}"
        binding.txtAktywne.text = "Aktywne: ${s.aktywne}"
        binding.txtZalegle.text = "Zaległe: ${s.zalegle}"

        // Clearing first means a repeated pokaz replaces the category rows instead of appending to
        // them.
        binding.kontenerKategorie.removeAllViews()
        // The section heading appears only when there is at least one category.
        if (s.kategorie.isNotEmpty()) {
            binding.kontenerKategorie.addView(TextView(this).apply {
                text = "Kategorie"
                setTextColor(Color.parseColor("#94a3b8"))
                setPadding(0, 0, 0, dp(8))
            })
        }
        for (k in s.kategorie) {
            // Brak koloru albo błędny zapis -> szary.
            val kolor = try {
                if (k.kolor != null) Color.parseColor(k.kolor) else Color.parseColor("#64748b")
            } catch (e: Exception) {
                Color.parseColor("#64748b")
            }
            val rzad = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setBackgroundColor(Color.parseColor("#1e293b"))
                setPadding(dp(12), dp(10), dp(12), dp(10))
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { bottomMargin = dp(6) }
            }
            // A 12 dp square swatch in the category colour, with 10 dp of space before the name.
            rzad.addView(View(this).apply {
                setBackgroundColor(kolor)
                layoutParams = LinearLayout.LayoutParams(dp(12), dp(12)).apply { marginEnd = dp(10) }
            })
            rzad.addView(TextView(this).apply {
                text = k.nazwa
                setTextColor(Color.parseColor("#e2e8f0"))
                // Zero width with weight 1 gives the name all the leftover space, which pushes the
                // count to the right end of the row.
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            })
            rzad.addView(TextView(this).apply {
                text = k.liczba.toString()
                // The count reuses the swatch colour, including the fallback when the stored
                // colour is missing or invalid.
                setTextColor(kolor)
            })
            binding.kontenerKategorie.addView(rzad)
        }
    }

    /**
     * Converts dp to pixels by the display density, truncating; for example, 12 dp at density 2.0
     * gives 24 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
