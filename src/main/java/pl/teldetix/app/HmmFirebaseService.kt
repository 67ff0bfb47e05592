/*
 * Receives Firebase Cloud Messaging pushes and shows them as high-priority notifications, and
 * sends new registration tokens to the server. onNewToken hands the token to rejestrujToken, which
 * posts it with the session cookie on a background coroutine. onMessageReceived takes the title,
 * body and type from the push and passes them to pokaz. pokaz picks a channel by type and a target
 * activity by the data, then builds a notification that opens that activity.
 */
package pl.teldetix.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class HmmFirebaseService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        rejestrujToken(this, token)
    }

    override fun onMessageReceived(msg: RemoteMessage) {
        super.onMessageReceived(msg)
        // The title comes from the notification payload first, then from the data key tytul, then
        // from the app string. The body falls back the same way, ending at a fixed reminder text.
        val tytul = msg.notification?.title
            ?: msg.data["tytul"]
            ?: getString(R.string.update_nazwa)
        val tresc = msg.notification?.body
            ?: msg.data["tresc"]
            ?: "Przypomnienie"
        val typ = msg.data["typ"] ?: ""
        pokaz(tytul, tresc, typ, msg.data)
    }

    private fun pokaz(tytul: String, tresc: String, typ: String = "", dane: Map<String,String> = emptyMap()) {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Types planer and chat get their own channels. Any other type, including zaproszenie or a
        // missing one, goes to hmm_push.
        val kanalId = when (typ) {
            "planer" -> "planer_push"
            "chat" -> "chat_push"
            else -> "hmm_push"
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26. Recreating an existing id on each push keeps the
            // user's settings for that channel.
            nm.createNotificationChannel(
                NotificationChannel(kanalId, getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_HIGH)
            )
        }
        // Zaproszenie otwiera ekran ustawień, push z czatu swój pokój, reszta ekran główny.
        val docelowa = if (typ == "zaproszenie") UstawieniaActivity::class.java
                       else if (dane["chat_pokoj"] != null) ChatActivity::class.java
                       else MainActivity::class.java
        val intent = Intent(this, docelowa).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // Push z czatu niesie slug pokoju — przekaż go do aktywności
            dane["chat_pokoj"]?.let { putExtra("pokoj_slug", it) }
        }
        // The request code follows the chat room, so each room's notification keeps its own
        // PendingIntent; with FLAG_UPDATE_CURRENT the other pushes for one activity share one, and
        // the newest extras replace older ones. FLAG_IMMUTABLE is required from API 31.
        val pi = PendingIntent.getActivity(this, (dane["chat_pokoj"] ?: "").hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val n = NotificationCompat.Builder(this, kanalId)
            .setContentTitle(tytul)
            .setContentText(tresc)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            .setAutoCancel(true)
            .setContentIntent(pi)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
        // The id is the current time in milliseconds cut down to Int, so each push usually gets a
        // new id and does not replace earlier notifications.
        nm.notify(System.currentTimeMillis().toInt(), n)
    }

    companion object {
        fun rejestrujToken(c: Context, token: String) {
            val cookie = Sesja.cookie(c) ?: return  // brak sesji — nie rejestruj
            // The request runs in a new scope on the IO dispatcher, so the caller returns at once.
            // Any exception is swallowed.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val nazwa = Build.MODEL ?: "Telefon"
                    val system = "android_hmm"
                    // The body is built with a string template. Double quotes are stripped from
                    // the model name so it cannot end its JSON string.
                    val json = """{"fcm_token":"${token}","nazwa":"${nazwa.replace("\"", "")}","system":"${system}"}"""
                    val req = Request.Builder()
                        .url("${Konfig.serwisUrl}/api/urzadzenia")
                        .header("Cookie", "hmm_sesja=$cookie")
                        .post(json.toRequestBody("application/json".toMediaType()))
                        .build()
                    // The response is closed without reading it or checking its status.
                    OkHttpClient().newCall(req).execute().close()
                } catch (_: Exception) {}
            }
        }
    }
}
