/*
 * Holds the base address that Siec puts in front of every request path.
 */
package pl.teldetix.app

/** Ustawienia budowy: adres serwisu, pod który idą wszystkie wywołania (bez końcowego "/"). */
object Konfig {
    @Volatile
    var serwisUrl: String = "https://serwis.example"
}
