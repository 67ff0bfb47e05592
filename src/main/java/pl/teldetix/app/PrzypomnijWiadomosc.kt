/*
 * Asks the server to set a reminder on this message after the given minutes, and shows the result
 * or error in a toast.
 */
package pl.teldetix.app

import android.widget.Toast

internal suspend fun ChatActivity.przypomnijWiadomosc(msg: ChatMessage, minuty: Int) {
    when (val r = ApiKlient.przypomnijChatWiadomosc(this, msg.id, minuty)) {
        is Wynik.Ok -> Toast.makeText(this, "Przypomnienie ustawione za ${formatujInterwal(minuty)}", Toast.LENGTH_SHORT).show()
        is Wynik.Blad -> Toast.makeText(this, "Blad: ${r.wiadomosc}", Toast.LENGTH_LONG).show()
    }
}
