/*
 * Sends a chat message to the room, with an optional attachment, as a reply and inside the active
 * thread when those are set. The attachment is first turned into an upload, and a read failure
 * stops before anything is sent. On success the composer is cleared and the message joins the
 * local list. Every path, the early return included, ends by refreshing the send button.
 */
package pl.teldetix.app

import android.widget.Toast
import java.io.IOException

internal suspend fun ChatActivity.wyslij(zalacznik: ChatActivity.PendingChatAttachment?, pokoj: ChatRoom, tresc: String) {
    val upload = try {
        zalacznik?.let { przygotujUpload(it) }
    } catch (e: Exception) {
        Toast.makeText(this, "Nie mozna odczytac zalacznika: ${e.message}", Toast.LENGTH_LONG).show()
        aktualizujPrzyciskWyslij()
        return
    }
    // A network failure goes to the Blad branch, so the button is re-enabled below.
    val r = try {
        ApiKlient.wyslijChatWiadomosc(
            this, pokoj.slug, zalacznik = upload, tresc = tresc, replyToId = replyTo?.id,
            watekToken = aktywnyWatekRoot?.watekToken
        )
    } catch (e: IOException) { Wynik.Blad("brak polaczenia z serwerem") }
    when (r) {
        is Wynik.Ok -> {
            val wyslana = r.dane.wiadomosc
            binding.eWiadomosc.setText("")
            ustawOdpowiedz(null)
            ustawZalacznik(null)
            // Skips the add when a message with this id is already listed, so ids stay unique.
            if (wiadomosci.none { it.id == wyslana.id }) wiadomosci.add(wyslana)
            lastId = maxOf(lastId, wyslana.id)
            r.dane.root?.let { odswiezRootWatku(it) }
            wiadomosciAdapter.notifyDataSetChanged()
            aktualizujPustyStan()
            przewinNaDol()
            ukryjKlawiature()
        }
        is Wynik.Blad -> Toast.makeText(this, "Blad: ${r.wiadomosc}", Toast.LENGTH_LONG).show()
    }
    aktualizujPrzyciskWyslij()
}
