package pl.teldetix.app

/**
 * imie may be null, while login is always set.
 */
data class UdostepnionaOsoba(val uzytkownikId: Int, val login: String, val imie: String?)
