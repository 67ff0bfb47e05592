/*
 * Deletes the open event. If the network fails, the deletion is queued for background sync. Either
 * way, widgets are refreshed and the screen closes with RESULT_OK.
 */
package pl.teldetix.app

import android.app.Activity
import android.widget.Toast
import java.io.IOException

suspend fun SzczegolyActivity.potwierdzUsunZapis() {
    try {
        ApiKlient.usun(this, wydarzenieId)
    } catch (e: IOException) {
        KolejkaOffline.dodaj(this, OperacjaOffline(
            typ = "usun", parametry = """{"id":$wydarzenieId}"""))
        SyncWorker.zaplanuj(this)
        Toast.makeText(this, MSG_OFFLINE, Toast.LENGTH_LONG).show()
    }
    odswiezWidgety()
    setResult(Activity.RESULT_OK)
    finish()
}
