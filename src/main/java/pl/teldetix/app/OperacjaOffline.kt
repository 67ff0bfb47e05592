package pl.teldetix.app

import java.util.UUID

/**
 * Each instance gets a fresh UUID and creation time, so requeuing makes a new entry.
 */
data class OperacjaOffline(
    val id: String = UUID.randomUUID().toString(),
    val typ: String,                                   // jeden z typów obsługiwanych w SyncWorker, np. "snooze" | "oznaczZrobione" | "usun"
    val parametry: String,                             // JSON obiektu z parametrami metody
    val czas: Long = System.currentTimeMillis(),       // ms od epoki
)
