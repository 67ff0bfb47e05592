/*
 * Checks the server for a newer build and, if one exists, offers to download it and opens the
 * system installer once the download is done. skonfigurujLink shows the version as an underlined
 * link that starts a manual check. sprawdz runs the check in the activity's lifecycleScope and,
 * when a higher version code arrives, shows a Snackbar whose action calls pobierz. pobierz queues
 * the APK in DownloadManager and registers a one-shot receiver for the completion broadcast, which
 * hands off to zainstalujApk. The object keeps no state between calls; each download carries its
 * id and receiver in a closure.
 */
package pl.teldetix.app

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch

object AktualizacjaApp {

    /** Wersja wyświetlana użytkownikowi (bez przedrostka "0."). */
    fun wyswietlanaWersja(): String = "0.1.78".removePrefix("0.")

    /** Link z kliknięciem → ręczne sprawdzenie aktualizacji. */
    fun skonfigurujLink(
        activity: AppCompatActivity,
        link: TextView,
        root: View? = null,
    ) {
        val wersja = wyswietlanaWersja()
        link.text = wersja
        link.paintFlags = link.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        link.contentDescription = "Wersja $wersja. Sprawdz aktualizacje"
        // A tap passes reczne = true, so the user also gets a Toast when the app is up to date or
        // the check fails.
        link.setOnClickListener { sprawdz(activity, root, reczne = true) }
    }

    fun sprawdz(
        activity: AppCompatActivity,
        root: View? = null,
        reczne: Boolean = false,
    ) {
        // Because the coroutine runs in lifecycleScope, it is cancelled when the activity is
        // destroyed, so no Snackbar or Toast appears after that.
        activity.lifecycleScope.launch {
            // An IOException is turned into Wynik.Blad("Brak sieci"), so a network failure takes
            // the same branch as an error reported by ApiKlient.
            when (val wynik = try { ApiKlient.sprawdzWersje() } catch (e: java.io.IOException) { Wynik.Blad("Brak sieci") }) {
                is Wynik.Ok -> {
                    val info = wynik.dane
                    // 78 to kod wersji tej kompilacji
                    if (info.versionCode > 78) {
                        // With no root given, the Snackbar attaches to the window's decor view.
                        val view = root ?: activity.window.decorView
                        Snackbar.make(view, "Nowa wersja ${info.versionName} dostepna!", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Pobierz") {
                                pobierz(activity, info)
                            }
                            .show()
                    } else if (reczne) {
                        Toast.makeText(activity, "Posiadasz najnowsz\u0105 wersj\u0119 aplikacji.", Toast.LENGTH_SHORT).show()
                    }
                }
                is Wynik.Blad -> {
                    // An automatic check (reczne = false) fails silently.
                    if (reczne) {
                        Toast.makeText(activity, "Nie udalo sie sprawdzic wersji: ${wynik.wiadomosc}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    fun pobierz(activity: AppCompatActivity, info: WersjaInfo) {
        // The two parts are joined without a separator, so one of them must supply the slash.
        val apkUrl = "${Konfig.serwisUrl}${info.url}"
        val request = DownloadManager.Request(Uri.parse(apkUrl)).apply {
            setTitle("${activity.getString(R.string.update_nazwa)} - aktualizacja ${info.versionName}")
            setDescription("Pobieranie...")
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setMimeType("application/vnd.android.package-archive")
            // The file goes to the app's own external files directory.
            setDestinationInExternalFilesDir(
                activity,
                Environment.DIRECTORY_DOWNLOADS,
                activity.getString(R.string.update_apk_filename),
            )
        }

        val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadId = dm.enqueue(request)
        Toast.makeText(activity, "Pobieranie aktualizacji...", Toast.LENGTH_SHORT).show()

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent?) {
                // The broadcast for this id comes once, also for a failed download, so the receiver
                // is released either way.
                if (intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {
                    zainstalujApk(activity, dm, downloadId); activity.unregisterReceiver(this)
                }
            }
        }
        // Only API 33 and above accept an export flag on registerReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(
                receiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                // The download provider sends the broadcast from its own process.
                Context.RECEIVER_EXPORTED,
            )
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            activity.registerReceiver(
                receiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
            )
        }
    }

    /** Otwiera pobrany APK w systemowym instalatorze; false, gdy pliku jeszcze nie ma. */
    fun zainstalujApk(activity: Activity, dm: DownloadManager, downloadId: Long): Boolean {
        // If the download failed or its file is missing, the URI is null and no installer is
        // started.
        val apkUri = dm.getUriForDownloadedFile(downloadId) ?: return false
        activity.startActivity(
            Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                // NEW_TASK is needed if a non-activity context is passed. The read grant lets the
                // installer open the content URI.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
        )
        return true
    }
}
