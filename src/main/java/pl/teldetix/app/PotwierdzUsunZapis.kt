package pl.teldetix.app

import android.widget.Toast
import java.io.IOException

private suspend fun SzczegolyActivity.potwierdzUsunZapis() {
    try {
        ApiKlient.usun(this@potwierdzUsunZapis, wydarzenieId)
    } catch (e: IOException) {
        KolejkaOffline.dodaj(this, OperacjaOffline(
            op = "usun", danePayload = """{"id":$wydarzenieId}"""))
        SyncWorker.zaplanuj(this)
        Toast.makeText(this, MSG_OFFLINE, Toast.LENGTH_LONG).show()
    }
    // Runs after success or queueing alike. Non-IO exceptions skip it and propagate.
    odswiezWidgety()
    setResult(RESULT_OK)
    finish()
}
