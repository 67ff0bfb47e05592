package pl.teldetix.app

/** Wynik wywołania API: dane albo komunikat błędu dla użytkownika. */
sealed class Wynik<out T> {
    data class Ok<out T>(val dane: T) : Wynik<T>()
    data class Blad(val wiadomosc: String) : Wynik<Nothing>()
}
