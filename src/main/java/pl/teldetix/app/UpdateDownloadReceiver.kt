/*
 * Waits for the DownloadManager completion broadcast for downloadId, then launches the installer
 * for the downloaded APK and unregisters itself.
 */
package pl.teldetix.app

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class UpdateDownloadReceiver(
    private val downloadId: Long,
    private val dm: DownloadManager,
    private val activity: MainActivity,
) : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent?) {
        // Broadcasts for other downloads, and a null intent, are ignored and leave the receiver
        // registered.
        if (intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) return
        // If the file is unavailable (failed download) the receiver is released without installing.
        val apkUri = dm.getUriForDownloadedFile(downloadId) ?: return activity.unregisterReceiver(this)
        val installIntent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(apkUri, "application/vnd.android.package-archive")
            // NEW_TASK plus a read grant let the installer open the content URI.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        activity.startActivity(installIntent)
        // The receiver unregisters after the first install launch.
        activity.unregisterReceiver(this)
    }
}
