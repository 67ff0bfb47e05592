package pl.teldetix.app

/** Wersja dostępna na serwerze; url to ścieżka APK względem adresu serwisu. */
data class WersjaInfo(val versionCode: Int, val versionName: String, val url: String)
