// Serwer zastępczy: stoi w miejscu backendu aplikacji, którego nie da się zdobyć.
// Działa na loopbacku (okhttp3 mockwebserver), trzyma wszystko w pamięci i wykonuje prawdziwą
// pracę każdego endpointu, który woła klient aplikacji. Użytkowników podaje ten, kto go uruchamia.
package pl.teldetix.app.stubs

import kotlinx.serialization.json.JsonObject
import okhttp3.mockwebserver.MockWebServer
import java.net.InetAddress
import java.security.SecureRandom
import java.time.Clock
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.logging.Level
import java.util.logging.Logger

/** Konto przekazane serwerowi przy starcie. */
data class Uzytkownik(
    val id: Int,
    val login: String,
    val haslo: String,
    val imie: String,
    val email: String,
    val admin: Boolean = false
)

/** Serwer zastępczy: stan w pamięci, start/stop i pomocnicze metody dla testów. */
class SerwerZastepczy(uzytkownicy: List<Uzytkownik>) {

    /** Wersja aplikacji ogłaszana przez /api/wersja. */
    @Volatile var wersjaKod: Int = 78
    @Volatile var wersjaNazwa: String = "0.1.78"
    /** Zawartość /pobierz/app.apk. */
    @Volatile var apkBajty: ByteArray = "PK\u0003\u0004 serwer zastepczy - apk".toByteArray()
    /** Zegar serwera („dziś”, znaczniki czasu); testy mogą go podmienić. */
    @Volatile var zegar: Clock = Clock.systemDefaultZone()

    /** Obsłużone żądania ("GET /api/wydarzenia"), po kolei; testy czekają na nie. */
    val zapytania: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    private val serwer = MockWebServer()
    /** Logger mockwebservera wyciszony do ostrzeżeń (silna referencja, żeby poziom nie przepadł). */
    private val logger = Logger.getLogger(MockWebServer::class.java.name).apply { level = Level.WARNING }
    internal var adresBazowy = ""
    private val losowe = SecureRandom()

    // --- stan w pamięci (dostęp tylko pod synchronized(this)) ---
    internal val konta = LinkedHashMap<Int, Konto>()
    internal val sesje = HashMap<String, Int>()
    internal val wydarzenia = LinkedHashMap<Int, ZapisWydarzenia>()
    internal val komentarze = mutableListOf<ZapisKomentarza>()
    internal val zalaczniki = LinkedHashMap<Int, ZapisZalacznika>()
    internal val relacje = LinkedHashMap<Int, ZapisRelacji>()
    internal val zgloszenia = LinkedHashMap<Int, ZapisZgloszenia>()
    internal val pokoje = LinkedHashMap<Int, ZapisPokoju>()
    internal val wiadomosci = LinkedHashMap<Int, ZapisWiadomosci>()
    internal val przeczytane = HashMap<Pair<Int, Int>, Int>()
    internal val przypomnieniaChatu = mutableListOf<Pair<Int, LocalDateTime>>()
    internal val wyslaneLinki = mutableListOf<Pair<String, String>>()
    private var licznik = 0

    init {
        for (u in uzytkownicy) konta[u.id] = Konto(u)
        val idPokoju = nastepneId()
        pokoje[idPokoju] = ZapisPokoju(idPokoju, "zespol", "zespol", "Zespół", "💬",
            "Czat całego zespołu", konta.keys.toMutableList())
    }

    /** Uruchamia serwer na 127.0.0.1 na wolnym porcie; zwraca adres bez końcowego „/”. */
    fun start(): String {
        serwer.dispatcher = DyspozytorSerwera(this)
        serwer.start(InetAddress.getByName("127.0.0.1"), 0)
        adresBazowy = serwer.url("/").toString().trimEnd('/')
        return adresBazowy
    }

    fun stop() = serwer.shutdown()

    // --- pomocnicze metody do zasiewania danych i odczytu w testach ---

    /** Dodaje wydarzenie użytkownikowi o danym loginie; zwraca jego id. */
    fun dodajWydarzenie(
        login: String,
        tytul: String,
        dataStart: String? = null,
        godzinaStart: String? = null,
        opis: String? = null,
        widocznosc: String = "prywatne",
        kategoriaNazwa: String? = null,
        kategoriaKolor: String? = null
    ): Int = synchronized(this) {
        val w = utworzWydarzenie(konto(login).u.id, tytul)
        w.dataStart = dataStart?.let { normalizujDate(it) }
        w.godzinaStart = normalizujGodzine(godzinaStart)
        w.bezTerminu = if (w.dataStart == null) 1 else 0
        w.opis = opis
        w.widocznosc = widocznosc
        w.kategoriaNazwa = kategoriaNazwa
        w.kategoriaKolor = kategoriaKolor
        w.id
    }

    /** Tworzy relację (domyślnie już zaakceptowaną) między dwoma użytkownikami; zwraca jej id. */
    fun dodajRelacje(inicjator: String, partner: String, aktywna: Boolean = true): Int = synchronized(this) {
        val r = ZapisRelacji(nastepneId(), konto(inicjator).u.id, konto(partner).u.id)
        if (aktywna) r.status = "aktywna"
        relacje[r.id] = r
        r.id
    }

    /** Zapisuje wiadomość w pokoju czatu (np. „zespol”) w imieniu użytkownika; zwraca jej id. */
    fun dodajWiadomoscChatu(login: String, tresc: String, slug: String = "zespol"): Int = synchronized(this) {
        val p = pokoje.values.first { it.slug == slug }
        val w = ZapisWiadomosci(nastepneId(), p.id, konto(login).u.id, tresc, teraz())
        wiadomosci[w.id] = w
        w.id
    }

    /** Otwiera sesję bez logowania przez HTTP; zwraca wartość ciasteczka hmm_sesja. */
    fun utworzSesje(login: String): String = synchronized(this) { nowaSesja(konto(login).u.id) }

    /** Wydarzenia, których właścicielem jest użytkownik, w postaci JSON wysyłanej aplikacji. */
    fun wydarzenia(login: String): List<JsonObject> = synchronized(this) {
        val id = konto(login).u.id
        wydarzenia.values.filter { it.wlascicielId == id }.map { wydarzenieJson(it) }
    }

    /** Jedno wydarzenie w postaci JSON albo null. */
    fun wydarzenie(id: Int): JsonObject? = synchronized(this) { wydarzenia[id]?.let { wydarzenieJson(it) } }

    /** Adresy, na które wysłano link do logowania. */
    fun wyslaneLinki(): List<String> = synchronized(this) { wyslaneLinki.map { it.first } }

    /** Tokeny FCM zarejestrowane przez użytkownika. */
    fun urzadzenia(login: String): List<String> = synchronized(this) { konto(login).urzadzenia.map { it.token } }

    /** Ustawienia użytkownika zapisane na serwerze. */
    fun ustawienia(login: String): Map<String, String> = synchronized(this) { konto(login).ustawienia.toMap() }

    /** Statusy relacji użytkownika, np. „anna:aktywna”. */
    fun relacje(login: String): List<String> = synchronized(this) {
        val id = konto(login).u.id
        relacje.values.filter { it.inicjatorId == id || it.partnerId == id }
            .map { "${konta[if (it.inicjatorId == id) it.partnerId else it.inicjatorId]?.u?.login}:${it.status}" }
    }

    /** Treści wiadomości w pokoju czatu, od najstarszej. */
    fun wiadomosciChatu(slug: String = "zespol"): List<String> = synchronized(this) {
        val p = pokoje.values.firstOrNull { it.slug == slug } ?: return emptyList()
        wiadomosci.values.filter { it.pokojId == p.id }.map { it.tresc }
    }

    /** Ile razy użytkownik wstawił każde emoji w czacie. */
    fun emojiUzycie(login: String): Map<String, Int> = synchronized(this) { konto(login).emoji.toMap() }

    /** Terminy przypomnień o wiadomościach czatu ustawione przez użytkownika. */
    fun przypomnieniaChatu(login: String): List<String> = synchronized(this) {
        val id = konto(login).u.id
        przypomnieniaChatu.filter { it.first == id }.map { formatMoment(it.second) }
    }

    // --- wewnętrzne pomocnicze ---

    internal fun nastepneId(): Int = ++licznik

    internal fun dzis(): LocalDate = LocalDate.now(zegar)

    internal fun teraz(): LocalDateTime = LocalDateTime.now(zegar).withNano(0)

    internal fun token(): String = ByteArray(16).also { losowe.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    internal fun nowaSesja(uid: Int): String = token().also { sesje[it] = uid }

    internal fun konto(login: String): Konto =
        konta.values.firstOrNull { it.u.login == login } ?: throw IllegalArgumentException("Nie ma użytkownika $login")

    internal fun utworzWydarzenie(wlascicielId: Int, tytul: String): ZapisWydarzenia {
        val w = ZapisWydarzenia(nastepneId(), wlascicielId, tytul, teraz())
        wydarzenia[w.id] = w
        zaloguj(w, wlascicielId, "Utworzono wydarzenie")
        return w
    }

    internal fun zaloguj(w: ZapisWydarzenia, kto: Int, opis: String) {
        w.log += WpisLogu(opis, teraz(), kto)
    }
}

/** Konto z danymi, które użytkownik może zmieniać. */
internal class Konto(var u: Uzytkownik) {
    var ikona: String? = null
    var chatEmailPowiadomienia = true
    val ustawienia = LinkedHashMap<String, String>()
    val emoji = LinkedHashMap<String, Int>()
    val urzadzenia = mutableListOf<Urzadzenie>()
}

internal class Urzadzenie(val token: String, val nazwa: String, val system: String)

internal class ZapisWydarzenia(val id: Int, var wlascicielId: Int, var tytul: String, val utworzono: LocalDateTime) {
    var opis: String? = null
    var dataStart: String? = null
    var godzinaStart: String? = null
    var kategoriaNazwa: String? = null
    var kategoriaKolor: String? = null
    var status = "aktywne"
    var bezTerminu = 1
    var widocznosc = "prywatne"
    var typPowtarzalnosciId: Int? = null
    var powtarzalnoscKonfig: String? = null
    /** Cykl z /ustaw-cykl (regularny albo nieregularny); ma pierwszeństwo przed typPowtarzalnosciId. */
    var cykl: JsonObject? = null
    var zrobionePrzezId: Int? = null
    val zrobienia = mutableListOf<LocalDateTime>()
    var snoozeDo: LocalDateTime? = null
    var linkToken: String? = null
    val udostepnione = LinkedHashSet<Int>()
    val przypomnienia = mutableListOf<ZapisPrzypomnienia>()
    val log = mutableListOf<WpisLogu>()
}

internal class WpisLogu(val opis: String, val kiedy: LocalDateTime, val kto: Int)

internal class ZapisPrzypomnienia(val id: Int, val tryb: String, val minutyPrzed: Int?, val dataAlarmu: LocalDateTime?)

internal class ZapisKomentarza(
    val id: Int, val wydarzenieId: Int, val autorId: Int, val tresc: String,
    val kiedy: LocalDateTime, val typ: String = "tekst", val zalacznikId: Int? = null
)

internal class ZapisZalacznika(val id: Int, val wydarzenieId: Int?, val nazwa: String, val mime: String, val bajty: ByteArray)

internal class ZapisRelacji(val id: Int, val inicjatorId: Int, val partnerId: Int) {
    var status = "oczekuje"
    var domyslnaWidocznosc = "prywatne"
}

internal class ZapisZgloszenia(val id: Int, val autorId: Int, val typ: String, val tytul: String, val kiedy: LocalDateTime) {
    var status = "nowe"
    val wpisy = mutableListOf<ZapisWpisu>()
}

internal class ZapisWpisu(
    val autorTyp: String, val autorId: Int, val tresc: String, val kiedy: LocalDateTime,
    val kosztUsd: Double? = null, val tokenyWejscie: Int? = null, val tokenyWyjscie: Int? = null, val model: String? = null
)

internal class ZapisPokoju(
    val id: Int, val slug: String, val typ: String, val nazwa: String, val ikona: String?,
    val opis: String?, val uczestnicy: MutableList<Int>
)

internal class ZapisWiadomosci(
    val id: Int, val pokojId: Int, val autorId: Int, val tresc: String, val kiedy: LocalDateTime,
    val replyToId: Int? = null, val watekRootId: Int? = null
) {
    val zalaczniki = mutableListOf<Int>()
    /** emoji → id użytkowników, w kolejności dodania. */
    val reakcje = LinkedHashMap<String, LinkedHashSet<Int>>()
}
