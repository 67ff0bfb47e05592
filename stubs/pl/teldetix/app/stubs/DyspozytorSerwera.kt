// Serwer zastępczy (zamiast backendu aplikacji, którego nie da się zdobyć): dyspozytor żądań,
// odczyt ciał (JSON, formularz, multipart), sesje i wspólne pomocnicze funkcje.
package pl.teldetix.app.stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/** Błąd zwracany klientowi jako {"blad": komunikat} z danym kodem. */
internal class BladHttp(val kod: Int, val komunikat: String) : Exception(komunikat)

/** Część multipart: pole formularza albo plik. */
internal class Czesc(val nazwa: String, val nazwaPliku: String?, val mime: String?, val bajty: ByteArray)

/** Odebrane żądanie w wygodnej postaci. */
internal class Zadanie(
    val metoda: String,
    val segmenty: List<String>,
    private val url: HttpUrl,
    private val naglowki: Headers,
    private val cialo: ByteArray
) {
    var uid = 0
    var argumenty: List<String> = emptyList()
    private val typTresci = naglowki["Content-Type"]?.lowercase() ?: ""

    fun param(nazwa: String): String? = url.queryParameter(nazwa)?.trim()?.takeIf { it.isNotEmpty() }

    fun arg(i: Int): String = argumenty[i]

    fun argInt(i: Int): Int = argumenty[i].toIntOrNull() ?: throw BladHttp(404, "Nie znaleziono")

    fun ciasteczko(nazwa: String): String? = naglowki.values("Cookie")
        .flatMap { it.split(";") }
        .map { it.trim() }
        .firstOrNull { it.startsWith("$nazwa=") }
        ?.substringAfter("=")

    val czesci: List<Czesc> by lazy {
        if (!typTresci.startsWith("multipart/")) return@lazy emptyList()
        val granica = naglowki["Content-Type"]?.toMediaTypeOrNull()?.parameter("boundary")
            ?: throw BladHttp(400, "Brak granicy multipart")
        val wynik = mutableListOf<Czesc>()
        MultipartReader(Buffer().write(cialo), granica).use { czytnik ->
            while (true) {
                val czesc = czytnik.nextPart() ?: break
                val dyspozycja = czesc.headers["Content-Disposition"] ?: ""
                val nazwa = Regex("""(?<![\w*])name="([^"]*)"""").find(dyspozycja)?.groupValues?.get(1) ?: ""
                val plik = Regex("""filename="([^"]*)"""").find(dyspozycja)?.groupValues?.get(1)
                wynik += Czesc(nazwa, plik, czesc.headers["Content-Type"], czesc.body.readByteArray())
            }
        }
        wynik
    }

    fun plik(nazwa: String): Czesc? = czesci.firstOrNull { it.nazwa == nazwa && it.nazwaPliku != null }

    /** Ciało jako obiekt JSON; puste ciało to {}, formularz i multipart dają pola tekstowe. */
    val json: JsonObject by lazy {
        when {
            cialo.isEmpty() -> JsonObject(emptyMap())
            typTresci.startsWith("multipart/") ->
                JsonObject(czesci.filter { it.nazwaPliku == null }.associate { it.nazwa to JsonPrimitive(String(it.bajty)) })
            typTresci.startsWith("application/x-www-form-urlencoded") -> JsonObject(formularz())
            else -> try {
                // Jak ścisły parser JSON: surowy znak sterujący w napisie (np. podział wiersza) to błąd.
                check(Regex(""""(?:[^"\\]|\\.)*"""").findAll(String(cialo)).none { m -> m.value.any { it < ' ' } })
                Json.parseToJsonElement(String(cialo)) as? JsonObject
            } catch (e: Exception) {
                null
            } ?: throw BladHttp(400, "Nieprawidłowy JSON")
        }
    }

    private fun formularz(): Map<String, JsonElement> = String(cialo).split("&").filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to
            JsonPrimitive(URLDecoder.decode(it.substringAfter("=", ""), "UTF-8"))
    }
}

/** Trasa: metoda, wzorzec ścieżki („{}” łapie jeden segment), czy wymaga sesji, obsługa. */
internal class Trasa(val metoda: String, wzorzec: String, val publiczna: Boolean, val akcja: (Zadanie) -> MockResponse) {
    private val wzor = wzorzec.split("/").filter { it.isNotEmpty() }

    /** Przechwycone segmenty albo null, gdy ścieżka nie pasuje. */
    fun dopasuj(segmenty: List<String>): List<String>? {
        if (segmenty.size != wzor.size) return null
        val argumenty = mutableListOf<String>()
        for (i in wzor.indices) {
            if (wzor[i] == "{}") argumenty += segmenty[i] else if (wzor[i] != segmenty[i]) return null
        }
        return argumenty
    }
}

/** Nasz Dispatcher: dopasowuje trasę, sprawdza sesję i wykonuje obsługę pod blokadą serwera. */
class DyspozytorSerwera internal constructor(private val s: SerwerZastepczy) : Dispatcher() {

    private val trasy: List<Trasa> = trasyWydarzen(s) + trasyReszty(s)

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return odpBlad(400, "Nieprawidłowe żądanie")
        s.zapytania.add("${request.method} ${url.encodedPath}")
        val z = Zadanie(
            request.method ?: "GET", url.pathSegments.filter { it.isNotEmpty() }, url,
            request.headers, request.body.snapshot().toByteArray()
        )
        return try {
            synchronized(s) { obsluz(z) }
        } catch (b: BladHttp) {
            odpBlad(b.kod, b.komunikat)
        } catch (e: Exception) {
            odpBlad(500, "Błąd serwera: ${e.message}")
        }
    }

    private fun obsluz(z: Zadanie): MockResponse {
        val pasujace = trasy.mapNotNull { t -> t.dopasuj(z.segmenty)?.let { t to it } }
        if (pasujace.isEmpty()) throw BladHttp(404, "Nie znaleziono")
        val (trasa, argumenty) = pasujace.firstOrNull { it.first.metoda == z.metoda }
            ?: throw BladHttp(405, "Niedozwolona metoda")
        if (!trasa.publiczna) {
            z.uid = z.ciasteczko("hmm_sesja")?.let { s.sesje[it] } ?: throw BladHttp(401, "401 Niezalogowany")
        }
        z.argumenty = argumenty
        return trasa.akcja(z)
    }
}

// --- odpowiedzi ---

internal fun odpJson(e: JsonElement, kod: Int = 200): MockResponse = MockResponse()
    .setResponseCode(kod)
    .setHeader("Content-Type", "application/json; charset=utf-8")
    .setBody(e.toString())

internal fun odpTekst(tekst: String, kod: Int = 200): MockResponse = MockResponse()
    .setResponseCode(kod)
    .setHeader("Content-Type", "text/plain; charset=utf-8")
    .setBody(tekst)

internal fun odpBajty(bajty: ByteArray, mime: String): MockResponse = MockResponse()
    .setHeader("Content-Type", mime)
    .setBody(Buffer().write(bajty))

internal fun odpBlad(kod: Int, komunikat: String) = odpJson(buildJsonObject { put("blad", komunikat) }, kod)

internal fun odpOk() = odpJson(buildJsonObject { put("ok", true) })

// --- odczyt pól JSON ---

/** Tekst pola; null gdy brak albo JSON null; obiekt/tablica jako tekst JSON. */
internal fun JsonObject.tekst(k: String): String? = when (val e = this[k]) {
    null, JsonNull -> null
    is JsonPrimitive -> e.content
    else -> e.toString()
}

internal fun JsonObject.liczba(k: String): Int? = tekst(k)?.trim()?.let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() }

internal fun JsonObject.logiczna(k: String): Boolean? = tekst(k)?.trim()?.lowercase()?.let { it == "true" || it == "1" }

internal fun JsonObject.wymagany(k: String, komunikat: String): String =
    tekst(k)?.trim()?.takeIf { it.isNotEmpty() } ?: throw BladHttp(400, komunikat)

// --- daty i godziny ---

private val FORMAT_MOMENTU = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
private val FORMAT_ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")

internal fun formatMoment(t: LocalDateTime): String = t.format(FORMAT_MOMENTU)

internal fun formatIso(t: LocalDateTime): String = t.format(FORMAT_ISO)

/** "yyyy-MM-dd" po sprawdzeniu; zła data daje 400. */
internal fun normalizujDate(s: String): String = try {
    LocalDate.parse(s.trim().take(10)).toString()
} catch (e: Exception) {
    throw BladHttp(400, "Nieprawidłowa data: $s")
}

/** "H:mm", "HH:mm" albo "HH:mm:ss" → "HH:mm:ss"; null i pusty tekst dają null. */
internal fun normalizujGodzine(s: String?): String? {
    if (s.isNullOrBlank()) return null
    val m = Regex("""^(\d{1,2}):(\d{2})(?::(\d{2}))?$""").find(s.trim()) ?: throw BladHttp(400, "Nieprawidłowa godzina: $s")
    val (h, min, sek) = m.destructured
    val godz = h.toInt()
    if (godz > 23 || min.toInt() > 59 || (sek.ifEmpty { "0" }).toInt() > 59) throw BladHttp(400, "Nieprawidłowa godzina: $s")
    return "%02d:%s:%s".format(godz, min, sek.ifEmpty { "00" })
}

/** "yyyy-MM-dd HH:mm[:ss]" (albo z „T”) → moment; zły format daje 400. */
internal fun parsujMoment(s: String): LocalDateTime {
    val t = s.trim().replace('T', ' ')
    val data = normalizujDate(t.substringBefore(' '))
    val godz = normalizujGodzine(t.substringAfter(' ', "00:00")) ?: "00:00:00"
    return LocalDateTime.of(LocalDate.parse(data), LocalTime.parse(godz))
}
