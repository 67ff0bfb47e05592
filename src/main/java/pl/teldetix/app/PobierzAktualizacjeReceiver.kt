package pl.teldetix.app

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * BroadcastReceiver ktory nasluchuje na zakonczenie pobierania APK (ACTION_DOWNLOAD_COMPLETE)
 * i otwiera pobrany plik w systemowym instalatorze.
 */
class PobierzAktualizacjeReceiver(
    private val downloadId: Long,
    private val dm: DownloadManager,
    private val activity: ChatActivity
) : BroadcastReceiver() {

    override fun onReceive(ctx: Context, intent: Intent?) {
        // Every download's completion reaches this receiver; other ids, or a missing extra (-1),
        // are ignored and it stays registered.
        if (intent == null || intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != downloadId) return  // cudze pobranie - zostaw

        // Plik gotowy - otworz instalacje APK przez ACTION_VIEW
        // A failed download has no file; the receiver is released all the same.
        val uri = dm.getUriForDownloadedFile(downloadId) ?: return activity.unregisterReceiver(this)
        val install = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // NEW_TASK lets the installer start as its own task; the read grant lets it open the
            // downloaded content URI.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        activity.startActivity(install)

        // Cleanup
        activity.unregisterReceiver(this)
    }
}
