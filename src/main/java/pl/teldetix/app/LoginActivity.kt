/*
 * Login screen that signs in with a login and password or asks for a sign-in link by email. On
 * creation it schedules the periodic update check, then jumps to MainActivity if a session exists;
 * otherwise it inflates the layout and wires both buttons. Each button runs its network call in
 * lifecycleScope and branches on Wynik.Ok or Wynik.Blad.
 */
package pl.teldetix.app

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pl.teldetix.app.databinding.ActivityLoginBinding

/**
 * Ekran logowania: hasłem albo prośbą o link na e-mail.
 */
class LoginActivity : AppCompatActivity() {

    /**
     * Assigned only when no session exists, so on the early-return path it stays uninitialized.
     */
    private lateinit var binding: ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Zaplanuj cykliczne sprawdzanie aktualizacji.
        UpdateWorker.zaplanujCyklicznie(this)
        // Jeśli ktoś już jest zalogowany, od razu na Start.
        if (Sesja.czyZalogowany(this)) {
            otworzStart()
            // Returning here skips inflating the layout and wiring listeners, because the activity
            // is already finishing.
            return
        }

        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Przycisk wersji obsługuje AktualizacjaApp.
        AktualizacjaApp.skonfigurujLink(this, binding.btnWersja, binding.root)

        binding.btnZaloguj.setOnClickListener {
            val login = binding.eLogin.text.toString().trim()
            val haslo = binding.eHaslo.text.toString()
            if (login.isEmpty() || haslo.isEmpty()) {
                Toast.makeText(this, "Uzupełnij login i hasło", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Disabling the button stops a second login request while the first is running; only
            // the Blad branch re-enables it, since Ok leaves the screen.
            binding.btnZaloguj.isEnabled = false
            binding.btnZaloguj.text = "Loguję…"
            lifecycleScope.launch {
                when (val r = ApiKlient.zalogujHaslem(login, haslo, this@LoginActivity)) {
                    is Wynik.Ok -> {
                        // Jeśli kolejka offline ma zaległości — dograj w tle.
                        if (KolejkaOffline.ileOczekuje(this@LoginActivity) > 0) {
                            // Queued offline entries are only sent after a successful login, by
                            // scheduling SyncWorker when the count is above zero.
                            SyncWorker.zaplanuj(this@LoginActivity)
                        }
                        otworzStart()
                    }
                    is Wynik.Blad -> {
                        Toast.makeText(this@LoginActivity, r.wiadomosc, Toast.LENGTH_LONG).show()
                        binding.btnZaloguj.isEnabled = true
                        binding.btnZaloguj.text = "Zaloguj"
                    }
                }
            }
        }

        // Logowanie bezhasłowe: podaj email w polu loginu, poproś o link.
        binding.btnLink.setOnClickListener {
            // The link request reuses the login field as the email address and needs no password.
            val email = binding.eLogin.text.toString().trim()
            if (email.isEmpty()) {
                Toast.makeText(this, "Wpisz email w pole loginu", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            lifecycleScope.launch {
                when (val r = ApiKlient.poprosOLink(email)) {
                    is Wynik.Ok -> Toast.makeText(this@LoginActivity, r.dane, Toast.LENGTH_LONG).show()
                    is Wynik.Blad -> Toast.makeText(this@LoginActivity, r.wiadomosc, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun otworzStart() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish() removes the login screen from the back stack, so Back from MainActivity does
        // not return here.
        finish()
    }
}
