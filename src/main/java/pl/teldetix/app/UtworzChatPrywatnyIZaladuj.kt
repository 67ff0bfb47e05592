/*
 * Has the server create a private chat with this user, then loads it by its slug; errors show a
 * toast.
 */
package pl.teldetix.app

import android.widget.Toast

internal suspend fun ChatActivity.utworzChatPrywatnyIZaladuj(user: ChatUser) {
    when (val r = ApiKlient.utworzChatPrywatny(this, user.id)) {
        is Wynik.Ok -> zaladujStart(r.dane.slug)
        is Wynik.Blad -> Toast.makeText(this, "Blad: ${r.wiadomosc}", Toast.LENGTH_LONG).show()
    }
}
