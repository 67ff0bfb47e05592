package pl.teldetix.app

import android.widget.Toast
import java.io.IOException

internal suspend fun ChatActivity.pobierzWiadomosci(watek: ChatMessage?, pokoj: ChatRoom, od: Int, reset: Boolean) {
    // A thread with a blank or null token falls back to loading the whole room.
    // A network failure is shown like a server error instead of ending the app.
    val r = try {
        if (watek != null && !watek.watekToken.isNullOrBlank()) {
            ApiKlient.pobierzChatWatek(this, pokoj.slug, watek.watekToken, od)
        } else {
            ApiKlient.pobierzChatWiadomosci(this, pokoj.slug, od)
        }
    } catch (e: IOException) { Wynik.Blad("brak polaczenia z serwerem") }
    when (r) {
        is Wynik.Ok -> {
            if (watek != null) r.dane.root?.let { odswiezRootWatku(it) }
            if (reset) wiadomosci.clear()
            // Pages may overlap already loaded messages, so only ids not yet in the list are
            // added.
            val juzSa = wiadomosci.map { it.id }.toHashSet()
            for (msg in r.dane.lista) if (msg.id !in juzSa) wiadomosci.add(msg)
            // lastId never moves backwards: the largest of the old value, the server's and the
            // list's ids.
            lastId = maxOf(lastId, r.dane.lastId, wiadomosci.maxOfOrNull { it.id } ?: 0)
            wiadomosciAdapter.notifyDataSetChanged()
            aktualizujPustyStan()
            if (reset || r.dane.lista.isNotEmpty()) przewinNaDol()
        }
        is Wynik.Blad -> Toast.makeText(this, "Blad: ${r.wiadomosc}", Toast.LENGTH_SHORT).show()
    }
}
