package pl.teldetix.app

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Drenaż kolejki offline (WorkManager). Wykonuje zakolejkowane operacje (dodaj terminarz /
 * edytuj / snooze / usuń) gdy wróci sieć; błąd przejściowy (IOException) → ponowienie, błąd
 * trwały → usunięcie z kolejki. Snooze wyrzucane, gdy zbyt stare (> 30 min po terminie).
 */
class SyncWorker(
    appContext: Context, params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val kolejka = KolejkaOffline.pobierz(applicationContext)
        if (kolejka.isEmpty()) return@withContext Result.success()
        // Bez zalogowania nie drenujemy — ponów później.
        if (!Sesja.czyZalogowany(applicationContext)) return@withContext Result.retry()
        // Oldest first, so operations replay in the order they were queued. Each is removed only
        // after it succeeds, so a retry resumes at the first unfinished one.
        for (op in kolejka.sortedBy { it.czas }) {
            try {
                wykonaj(op)
                KolejkaOffline.usun(applicationContext, op.id)
            } catch (e: IOException) {
                // Returning here stops the loop. Later operations stay queued and keep their
                // order, and finished ones are not repeated.
                return@withContext Result.retry()        // sieć wróci — ponów całość
            } catch (e: CancellationException) {
                throw e                                  // zatrzymana praca — operacja zostaje w kolejce
            } catch (e: Exception) {
                KolejkaOffline.usun(applicationContext, op.id)   // błąd trwały — porzuć tę operację
            }
        }
        Result.success()
    }

    /** Wykonuje jedną operację kolejki. Snooze poza oknem → nic nie robi. IOException (sieć /
     *  brak sesji) → ponowienie; odrzucenie przez serwer → Exception (→ usunięcie z kolejki). */
    private suspend fun wykonaj(op: OperacjaOffline) {
        // A missing required key makes getString/getInt throw JSONException, so the operation is
        // discarded as permanent.
        val p = JSONObject(op.parametry)
        val c = applicationContext
        val ok = when (op.typ) {
            "dodaj" -> wynikOk(c, dodajZTekstu(c,
                p.getString("tekst"), p.optString("widocznosc", "prywatne")))
            "dodajTermin" -> wynikOk(c, dodajStrukturalnie(c,
                p.getString("tytul"), p.getString("data_start"),
                p.optString("godzina_start").ifEmpty { null },
                p.optString("widocznosc", "prywatne")))
            "edytuj" -> wynikOk(c, edytuj(c, p.getString("tytul"),
                p.optString("data_start").ifEmpty { null },
                p.optString("godzina_start").ifEmpty { null },
                p.optInt("typ_powtarzalnosci_id", 1),
                if (p.isNull("powtarzalnosc_konfig")) null else p.get("powtarzalnosc_konfig").toString(), p.getInt("id")))
            "termin" -> wynikOk(c, ApiKlient.ustawTermin(c, p.getInt("id"),
                p.getString("data"), p.optString("godzina").ifEmpty { null }))
            "snooze" -> {
                // Locale.US keeps the digits parseable on any device locale. The time is read in
                // the device's default time zone. An unparsable value throws, which counts as a
                // permanent failure.
                val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .parse(p.getString("do_iso")) ?: return
                // A 30-minute grace period of 1,800,000 ms. A snooze to 10:00:00 is skipped and
                // dropped from the queue if run after 10:30:00.
                if (System.currentTimeMillis() > date.time + 30 * 60_000) return // za stara → nie sennujemy
                val cal = Calendar.getInstance().apply { time = date }
                wynikOk(c, ApiKlient.snoozujDo(c, cal, p.getInt("id")))
            }
            "usun" -> wynikOk(c, ApiKlient.usun(c, p.getInt("id")))
            "dodajBezTerminuPrzypomnienie" -> {
                // Dwa kroki, jedna operacja kolejki: dodanie bez terminu, potem przypomnienie
                // absolutne dla zwróconego id. Id dodanego zostaje w kolejce, więc ponowienie
                // robi już tylko przypomnienie.
                val wRez = if (p.has("id")) Wynik.Ok(p.getInt("id")) else dodajBezTerminu(c,
                    p.getString("tytul"), p.optString("widocznosc", "prywatne"))
                when (wRez) {
                    is Wynik.Ok -> {
                        // An id of zero or less counts as a rejection without the reminder call.
                        val id = wRez.dane
                        if (id > 0 && !p.has("id")) {
                            KolejkaOffline.usun(c, op.id); KolejkaOffline.dodaj(c, op.copy(parametry = p.put("id", id).toString()))
                        }
                        id > 0 && wynikOk(c, dodajPrzypomnienieAbsolutne(c, p.getString("godzina_alarmu"), id,
                            p.getString("data_alarmu")))
                    }
                    // Błąd dodania → ocena jak przy pozostałych operacjach.
                    is Wynik.Blad -> wynikOk(c, wRez)
                }
            }
            "oznaczZrobione" -> wynikOk(c, oznaczZrobione(c, p.getInt("id")))
            else -> true  // nieznany typ — porzuć zamiast zawiesić kolejkę
        }
        if (!ok) {
            // A failure while the session is gone is retried, not discarded.
            if (!Sesja.czyZalogowany(c)) throw IOException("Brak sesji")
            throw Exception("Serwer odrzucił operację ${op.typ}")
        }
    }

    /** true = sukces, false = trwały błąd, IOException = brak sesji (propaguje → retry). */
    private fun <T> wynikOk(c: Context, wynik: Wynik<T>): Boolean = when (wynik) {
        is Wynik.Ok -> true
        is Wynik.Blad -> {
            // After the session is cleared, doWork returns retry until the user logs in again.
            if (wynik.wiadomosc.equals("Niezalogowany", ignoreCase = true) || wynik.wiadomosc.contains("401")) {
                Sesja.wyczysc(c)
                throw IOException("Brak sesji")
            }
            false
        }
    }

    companion object {
        /** Jednorazowe zlecenie drenażu przy przywróceniu sieci. */
        fun zaplanuj(c: Context) {
            val req = OneTimeWorkRequest.Builder(SyncWorker::class.java)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInitialDelay(3, TimeUnit.SECONDS)
                .build()
            // REPLACE makes a newer call supersede the pending request, so repeated network events
            // give one drain.
            WorkManager.getInstance(c).enqueueUniqueWork("hmm_sync", ExistingWorkPolicy.REPLACE, req)
        }

        /** Cykliczny drenaż w tle co 15 min, tylko z siecią.
         *  KEEP = istniejące zlecenie zostaje bez zmian. */
        fun zaplanujCyklicznie(c: Context) {
            // 15 minutes is WorkManager's minimum periodic interval.
            val req = PeriodicWorkRequestBuilder<SyncWorker>(15, TimeUnit.MINUTES)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            WorkManager.getInstance(c).enqueueUniquePeriodicWork(
                "hmm_sync_cykl", ExistingPeriodicWorkPolicy.KEEP, req)
        }
    }
}
