/*
 * Downloads an attachment's raw bytes with the session cookie; a non-2xx status or any thrown
 * exception becomes Wynik.Blad instead of propagating.
 */
package pl.teldetix.app

import android.content.Context
import okhttp3.Request

/** Pobranie surowych bajtów załącznika. */
internal suspend fun pobierzZalacznikBytes(c: Context, zalacznikId: Int): Wynik<ByteArray> {
    val cookie = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
    val req = Request.Builder().url("${Konfig.serwisUrl}/api/zalaczniki/$zalacznikId/pobierz")
        .header("Cookie", "hmm_sesja=$cookie").build()
    return try {
        ApiKlient.klient.newCall(req).execute().use { r ->
            if (!r.isSuccessful) return@use Wynik.Blad("HTTP ${r.code}")
            // A missing body yields an empty array, not an error.
            Wynik.Ok(r.body?.bytes() ?: ByteArray(0))
        }
    } catch (e: Exception) { Wynik.Blad(e.message ?: "Błąd sieci") }
}
