/*
 * Screen for filing a new report. The user picks one of three types, enters a title and a
 * description, and taps send. Sending checks that both fields are filled in, disables the button,
 * and calls ApiKlient.utworzZgloszenie inside lifecycleScope. On Wynik.Ok it opens
 * ZgloszenieSzczegolyActivity for the new id and closes itself; on Wynik.Blad it shows the message
 * inline and allows another try.
 */
package pl.teldetix.app

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pl.teldetix.app.databinding.ActivityZgloszenieNoweBinding

class ZgloszenieNoweActivity : AppCompatActivity() {

  private lateinit var binding: ActivityZgloszenieNoweBinding
  /**
   * Type that is sent with the report. It starts as "blad" and changes only through wybierzTyp.
   */
  private var typ: String = "blad"

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivityZgloszenieNoweBinding.inflate(layoutInflater)
    setContentView(binding.root)

    binding.btnPowrot.setOnClickListener { finish() }
    binding.btnTypBlad.setOnClickListener { wybierzTyp("blad") }
    binding.btnTypPropozycja.setOnClickListener { wybierzTyp("propozycja") }
    binding.btnTypInne.setOnClickListener { wybierzTyp("inne") }
    // Styles the buttons for the default type so they match typ from the first frame.
    wybierzTyp("blad")

    binding.btnWyslij.setOnClickListener { wyslij() }
  }

  /** Zaznacza wybrany segment typu zgłoszenia, odznaczając pozostałe. */
  private fun wybierzTyp(nowy: String) {
    typ = nowy
    // Keys must match the strings passed in onCreate. An unknown key would leave every button
    // unselected while typ still took that value.
    val mapa = mapOf(
      "blad" to binding.btnTypBlad,
      "propozycja" to binding.btnTypPropozycja,
      "inne" to binding.btnTypInne
    )
    for ((k, btn) in mapa) {
      if (k == typ) {
        btn.setBackgroundColor(Color.parseColor("#2563eb"))
        btn.setTextColor(Color.WHITE)
        btn.strokeColor = ColorStateList.valueOf(Color.parseColor("#2563eb"))
      } else {
        btn.setBackgroundColor(Color.TRANSPARENT)
        btn.setTextColor(Color.parseColor("#94a3b8"))
        btn.strokeColor = ColorStateList.valueOf(Color.parseColor("#334155"))
      }
    }
  }

  private fun wyslij() {
    val tytul = binding.eTytul.text.toString().trim()
    val tresc = binding.eTresc.text.toString().trim()

    // Values are trimmed first, so whitespace-only input counts as empty. The title is checked
    // first, so only one message shows at a time.
    if (tytul.isEmpty()) { pokazBlad("Wpisz krótki tytuł"); return }
    if (tresc.isEmpty()) { pokazBlad("Opisz, czego dotyczy zgłoszenie"); return }

    // Blocks repeated taps while the request runs. The button is re-enabled only on failure.
    binding.btnWyslij.isEnabled = false
    binding.komunikat.visibility = View.GONE

    lifecycleScope.launch {
      val r = ApiKlient.utworzZgloszenie(this@ZgloszenieNoweActivity, tytul, typ, tresc)
      when (r) {
        is Wynik.Ok -> {
          Toast.makeText(this@ZgloszenieNoweActivity, "Wysłano. Jan dostał powiadomienie.", Toast.LENGTH_LONG).show()
          // otwórz szczegóły nowego zgłoszenia
          val i = Intent(this@ZgloszenieNoweActivity, ZgloszenieSzczegolyActivity::class.java)
          i.putExtra("id", r.dane)
          // If the details screen is already in the task, the activities above it are cleared.
          i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
          startActivity(i)
          finish()
        }
        is Wynik.Blad -> {
          pokazBlad("Błąd: ${r.wiadomosc}")
          binding.btnWyslij.isEnabled = true
        }
      }
    }
  }

  private fun pokazBlad(tekst: String) {
    binding.komunikat.text = tekst
    binding.komunikat.visibility = View.VISIBLE
  }
}
