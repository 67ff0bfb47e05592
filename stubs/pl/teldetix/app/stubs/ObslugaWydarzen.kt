// Serwer zastępczy (zamiast backendu aplikacji, którego nie da się zdobyć): wydarzenia,
// przypomnienia, komentarze, załączniki, udostępnianie, linki, wyszukiwanie i statystyki.
package pl.teldetix.app.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import okhttp3.mockwebserver.MockResponse
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

/**
 * Routes the events API to handlers on SerwerZastepczy that keep events, comments, attachments and
 * shares in its in-memory maps. Most handlers load the event through wydarzenieDla, which fails
 * with 404 if the event is missing and 403 if the caller is neither its owner nor a user it is
 * shared with. They then change the stored record, add a log entry with zaloguj and return JSON or
 * OK. Invalid input is rejected by throwing BladHttp. When an event is marked done, nastepnyTermin
 * moves a repeating event to its next date and archives any other event.
 */
internal fun trasyWydarzen(s: SerwerZastepczy): List<Trasa> = listOf(
    Trasa("GET", "/api/wydarzenia", false) { s.listaWydarzen(it) },
    Trasa("POST", "/api/wydarzenia", false) { s.dodajWydarzenieZJson(it) },
    Trasa("GET", "/api/wydarzenia/{}", false) { s.pobierzWydarzenie(it) },
    Trasa("PUT", "/api/wydarzenia/{}", false) { s.edytujWydarzenie(it) },
    Trasa("DELETE", "/api/wydarzenia/{}", false) { s.usunWydarzenie(it) },
    Trasa("GET", "/api/wydarzenia/{}/szczegoly", false) { s.szczegoly(it) },
    Trasa("POST", "/api/wydarzenia/{}/zrobione", false) { s.oznaczZrobione(it) },
    Trasa("POST", "/api/wydarzenia/{}/przywroc", false) { s.przywroc(it) },
    Trasa("POST", "/api/wydarzenia/{}/snooze", false) { s.snooze(it) },
    Trasa("POST", "/api/wydarzenia/{}/ustaw-termin", false) { s.ustawTermin(it) },
    Trasa("POST", "/api/wydarzenia/{}/ustaw-cykl", false) { s.ustawCykl(it) },
    Trasa("POST", "/api/wydarzenia/{}/zmien-widocznosc", false) { s.zmienWidocznosc(it) },
    Trasa("GET", "/api/wydarzenia/{}/przypomnienia-dodatkowe", false) { s.listaPrzypomnien(it) },
    Trasa("POST", "/api/wydarzenia/{}/przypomnienia-dodatkowe", false) { s.dodajPrzypomnienie(it) },
    Trasa("DELETE", "/api/wydarzenia/{}/przypomnienia-dodatkowe/{}", false) { s.usunPrzypomnienie(it) },
    Trasa("POST", "/api/komentarze/dodaj", false) { s.dodajKomentarz(it) },
    Trasa("GET", "/api/komentarze/wydarzenie/{}", false) { s.listaKomentarzy(it) },
    Trasa("POST", "/api/wydarzenia/{}/komentarze-zalaczniki", false) { s.dodajZalacznik(it, komentarz = true) },
    Trasa("POST", "/api/wydarzenia/{}/zalaczniki", false) { s.dodajZalacznik(it, komentarz = false) },
    Trasa("GET", "/api/zalaczniki/{}/dane", false) { s.daneZalacznika(it) },
    Trasa("GET", "/api/wydarzenia/{}/udostepnienia", false) { s.listaUdostepnien(it) },
    Trasa("POST", "/api/wydarzenia/{}/udostepnij", false) { s.udostepnij(it) },
    Trasa("DELETE", "/api/wydarzenia/{}/udostepnij/{}", false) { s.cofnijUdostepnienie(it) },
    Trasa("GET", "/api/wydarzenia/{}/udostepnij-link", false) { s.link(it, utworz = false) },
    Trasa("POST", "/api/wydarzenia/{}/udostepnij-link", false) { s.link(it, utworz = true) },
    Trasa("DELETE", "/api/wydarzenia/{}/link", false) { s.usunLink(it) },
    Trasa("GET", "/p/{}", true) { s.stronaPubliczna(it) },
    Trasa("GET", "/api/szukaj", false) { s.szukaj(it) },
    Trasa("GET", "/api/statystyki", false) { s.statystyki(it) },
)

// --- JSON i dostęp ---

internal fun SerwerZastepczy.wydarzenieJson(w: ZapisWydarzenia): JsonObject = buildJsonObject {
    put("id", w.id)
    put("tytul", w.tytul)
    put("opis", w.opis)
    put("data_start", w.dataStart)
    put("godzina_start", w.godzinaStart)
    put("priorytet_nazwa", null as String?)
    put("priorytet_kolor", null as String?)
    put("kategoria_nazwa", w.kategoriaNazwa)
    put("kategoria_kolor", w.kategoriaKolor)
    put("status", w.status)
    put("bez_terminu", w.bezTerminu)
    put("autor_id", w.wlascicielId)
    put("autor_login", konta[w.wlascicielId]?.u?.login)
    put("widocznosc", w.widocznosc)
    put("typ_powtarzalnosci_id", w.typPowtarzalnosciId)
    put("powtarzalnosc_konfig", w.powtarzalnoscKonfig)
    put("przypomnienia_aktywne", w.przypomnienia.size)
    put("przypomnienia_aktywne_label", etykietaPrzypomnien(w))
}

private fun etykietaPrzypomnien(w: ZapisWydarzenia): String? = w.przypomnienia.takeIf { it.isNotEmpty() }
    ?.joinToString(", ") { p -> p.minutyPrzed?.let { "$it min przed" } ?: formatMoment(p.dataAlarmu!!).take(16) }

private fun osobaJson(k: Konto?) = buildJsonObject {
    put("uzytkownik_id", k?.u?.id)
    put("login", k?.u?.login)
    put("imie", k?.u?.imie)
}

private fun SerwerZastepczy.widzi(uid: Int, w: ZapisWydarzenia) = w.wlascicielId == uid || uid in w.udostepnione

private fun SerwerZastepczy.widoczne(uid: Int) = wydarzenia.values.filter { widzi(uid, it) }

/** Wydarzenie z argumentu ścieżki, które użytkownik widzi (404/403 w przeciwnym razie). */
private fun SerwerZastepczy.wydarzenieDla(z: Zadanie, tylkoWlasciciel: Boolean = false, id: Int = z.argInt(0)): ZapisWydarzenia {
    val w = wydarzenia[id] ?: throw BladHttp(404, "Nie znaleziono wydarzenia")
    if (!widzi(z.uid, w)) throw BladHttp(403, "Brak dostępu do wydarzenia")
    if (tylkoWlasciciel && w.wlascicielId != z.uid) throw BladHttp(403, "Tylko autor może to zrobić")
    return w
}

private fun posortuj(lista: List<ZapisWydarzenia>) = lista.sortedWith(
    compareBy<ZapisWydarzenia>({ it.dataStart == null }, { it.dataStart }, { it.godzinaStart == null }, { it.godzinaStart }, { it.id })
)

// --- lista, odczyt, wyszukiwanie ---

private fun SerwerZastepczy.listaWydarzen(z: Zadanie): MockResponse {
    val dzis = dzis().toString()
    val zaTydzien = dzis().plusDays(6).toString()
    val widok = z.param("widok") ?: "aktywne"
    var lista = widoczne(z.uid).filter { w ->
        val aktywne = w.status == "aktywne"
        when (widok) {
            "aktywne" -> aktywne
            "dzis" -> aktywne && w.dataStart == dzis
            "tydzien" -> aktywne && w.dataStart != null && w.dataStart!! in dzis..zaTydzien
            "wszystkie" -> w.status != "archiwum"
            "wspolne" -> aktywne && w.widocznosc == "wspolne"
            "udostepnione" -> aktywne && w.wlascicielId != z.uid
            "archiwum" -> w.status == "archiwum"
            "planner" -> aktywne
            else -> throw BladHttp(400, "Nieznany widok: $widok")
        }
    }
    z.param("data_od")?.let { od -> val d = normalizujDate(od); lista = lista.filter { it.dataStart != null && it.dataStart!! >= d } }
    z.param("data_do")?.let { dd -> val d = normalizujDate(dd); lista = lista.filter { it.dataStart != null && it.dataStart!! <= d } }
    z.param("widocznosc")?.takeIf { it != "wszystkie" }?.let { wid -> lista = lista.filter { it.widocznosc == wid } }
    lista = posortuj(lista)
    var wiecej = false
    if (widok == "archiwum") {
        val strona = (z.param("strona")?.toIntOrNull() ?: 0).coerceAtLeast(0)
        wiecej = lista.size > (strona + 1) * 20
        lista = lista.drop(strona * 20).take(20)
    }
    return odpJson(buildJsonObject {
        put("wydarzenia", JsonArray(lista.map { wydarzenieJson(it) }))
        put("has_more", wiecej)
        put("planner", JsonNull)
    })
}

private fun SerwerZastepczy.pobierzWydarzenie(z: Zadanie): MockResponse {
    val pola = wydarzenieJson(wydarzenieDla(z))
    return odpJson(JsonObject(pola + ("wydarzenie" to pola)))
}

private fun SerwerZastepczy.szczegoly(z: Zadanie): MockResponse {
    val w = wydarzenieDla(z)
    val dodatki = buildJsonObject {
        put("autor_imie", konta[w.wlascicielId]?.u?.imie)
        put("created_at", formatIso(w.utworzono))
        put("zrobione_przez", w.zrobionePrzezId?.let { konta[it]?.u?.login })
        put("komentarze", JsonArray(komentarze.filter { it.wydarzenieId == w.id }.map { komentarzJson(it) }))
        put("kto_ma_dostep", JsonArray((listOf(w.wlascicielId) + w.udostepnione).map { osobaJson(konta[it]) }))
        putJsonArray("log_zmian") {
            for (l in w.log) addJsonObject {
                put("opis", l.opis)
                put("kiedy", formatMoment(l.kiedy))
                put("kto", konta[l.kto]?.u?.login)
            }
        }
    }
    return odpJson(JsonObject(wydarzenieJson(w) + dodatki))
}

private fun SerwerZastepczy.szukaj(z: Zadanie): MockResponse {
    val q = z.param("q")?.lowercase()
    val lista = if (q == null) emptyList() else widoczne(z.uid).filter {
        it.status != "archiwum" && (it.tytul.lowercase().contains(q) || it.opis?.lowercase()?.contains(q) == true)
    }
    return odpJson(buildJsonObject { put("wydarzenia", JsonArray(posortuj(lista).map { wydarzenieJson(it) })) })
}

private fun SerwerZastepczy.statystyki(z: Zadanie): MockResponse {
    val dzis = dzis()
    val moje = wydarzenia.values.filter { it.wlascicielId == z.uid }
    val dniZrobione = moje.flatMap { it.zrobienia }.map { it.toLocalDate() }
    val poczatekTygodnia = dzis.with(DayOfWeek.MONDAY)
    val aktywne = moje.filter { it.status == "aktywne" }
    var seria = 0
    while (dzis.minusDays(seria.toLong()) in dniZrobione) seria++
    return odpJson(buildJsonObject {
        put("dzis_zrobione", dniZrobione.count { it == dzis })
        put("tydzien_zrobione", dniZrobione.count { it in poczatekTygodnia..dzis })
        put("miesiac_zrobione", dniZrobione.count { it in dzis.withDayOfMonth(1)..dzis })
        put("aktywne", aktywne.size)
        put("zalegle", aktywne.count { it.dataStart != null && it.dataStart!! < dzis.toString() })
        put("streak", seria)
        putJsonArray("kategorie") {
            aktywne.groupBy { it.kategoriaNazwa ?: "Bez kategorii" }.entries.sortedByDescending { it.value.size }.forEach { (nazwa, ws) ->
                addJsonObject {
                    put("nazwa", nazwa)
                    put("kolor", ws.firstNotNullOfOrNull { it.kategoriaKolor })
                    put("liczba", ws.size)
                }
            }
        }
    })
}

// --- zapis ---

/** Tytuł, data i godzina wyłuskane z tekstu naturalnego. */
internal class ParsowanyTekst(val tytul: String, val data: LocalDate?, val godzina: String?)

/** Rozpoznaje YYYY-MM-DD, DD.MM, (o) H:MM, „dziś”/„dzis”, „jutro”; usuwa je z tytułu. */
internal fun parsujTekstNaturalny(tekst: String, dzis: LocalDate): ParsowanyTekst {
    var reszta = tekst
    var data: LocalDate? = null
    var godzina: String? = null
    Regex("""(?<!\d)(\d{4})-(\d{2})-(\d{2})(?!\d)""").find(reszta)?.let { m ->
        data = runCatching { LocalDate.parse(m.value) }.getOrNull()
        if (data != null) reszta = reszta.removeRange(m.range)
    }
    if (data == null) Regex("""(?<![\d.])(\d{1,2})\.(\d{1,2})(?![\d.])""").find(reszta)?.let { m ->
        val d = runCatching { LocalDate.of(dzis.year, m.groupValues[2].toInt(), m.groupValues[1].toInt()) }.getOrNull()
        if (d != null) {
            data = if (d < dzis) d.plusYears(1) else d
            reszta = reszta.removeRange(m.range)
        }
    }
    Regex("""(?<![\p{L}\d])(?:o\s+)?(\d{1,2}):(\d{2})(?![\d:])""", RegexOption.IGNORE_CASE).find(reszta)?.let { m ->
        val h = m.groupValues[1].toInt()
        val min = m.groupValues[2].toInt()
        if (h <= 23 && min <= 59) {
            godzina = "%02d:%02d:00".format(h, min)
            reszta = reszta.removeRange(m.range)
        }
    }
    Regex("""(?<![\p{L}])(dziś|dzis|jutro)(?![\p{L}])""", RegexOption.IGNORE_CASE).findAll(reszta).toList().asReversed().forEach { m ->
        if (data == null) data = if (m.value.lowercase() == "jutro") dzis.plusDays(1) else dzis
        reszta = reszta.removeRange(m.range)
    }
    if (godzina != null && data == null) data = dzis
    val tytul = reszta.replace(Regex("""\s+"""), " ").trim().trim(',', '-', ' ')
    return ParsowanyTekst(tytul, data, godzina)
}

private fun SerwerZastepczy.dodajWydarzenieZJson(z: Zadanie): MockResponse {
    val b = z.json
    val widocznosc = sprawdzWidocznosc(b.tekst("widocznosc") ?: "prywatne")
    val naturalny = b.tekst("tekst_naturalny")?.let { parsujTekstNaturalny(it, dzis()) }
    val tytul = (naturalny?.tytul ?: b.tekst("tytul"))?.trim()?.takeIf { it.isNotEmpty() }
        ?: throw BladHttp(400, "Brak tytułu wydarzenia")
    var data: String? = null
    var godzina: String? = null
    if (naturalny != null) {
        data = naturalny.data?.toString()
        godzina = naturalny.godzina
    } else if (b.liczba("bez_terminu") != 1) {
        data = b.tekst("data_start")?.takeIf { it.isNotBlank() }?.let { normalizujDate(it) }
        godzina = if (b.liczba("calodzienne") == 1) null else normalizujGodzine(b.tekst("godzina_start"))
    }
    val w = utworzWydarzenie(z.uid, tytul)
    w.dataStart = data
    w.godzinaStart = godzina
    w.bezTerminu = if (data == null) 1 else 0
    w.opis = b.tekst("opis")
    w.widocznosc = widocznosc
    return odpJson(buildJsonObject { put("id", w.id) }, 201)
}

private fun sprawdzWidocznosc(w: String): String =
    w.takeIf { it == "prywatne" || it == "wspolne" } ?: throw BladHttp(400, "Nieprawidłowa widoczność: $w")

private fun SerwerZastepczy.edytujWydarzenie(z: Zadanie): MockResponse {
    val w = wydarzenieDla(z)
    val b = z.json
    // Najpierw sprawdzamy wszystkie pola, żeby błędne żądanie niczego nie zmieniło.
    val tytul = if ("tytul" in b) b.wymagany("tytul", "Tytuł nie może być pusty") else w.tytul
    val data = if ("data_start" in b) b.tekst("data_start")?.takeIf { it.isNotBlank() }?.let { normalizujDate(it) } else w.dataStart
    val godzina = if ("godzina_start" in b) normalizujGodzine(b.tekst("godzina_start")) else w.godzinaStart
    w.tytul = tytul
    w.dataStart = data
    w.godzinaStart = godzina
    if ("opis" in b) w.opis = b.tekst("opis")
    if ("typ_powtarzalnosci_id" in b) {
        w.typPowtarzalnosciId = b.liczba("typ_powtarzalnosci_id")
        w.cykl = null
    }
    if ("powtarzalnosc_konfig" in b) w.powtarzalnoscKonfig = b.tekst("powtarzalnosc_konfig")
    w.bezTerminu = if (w.dataStart == null) 1 else 0
    zaloguj(w, z.uid, "Zmieniono wydarzenie")
    return odpOk()
}

private fun SerwerZastepczy.usunWydarzenie(z: Zadanie): MockResponse {
    val w = wydarzenieDla(z, tylkoWlasciciel = true)
    wydarzenia.remove(w.id)
    komentarze.removeAll { it.wydarzenieId == w.id }
    zalaczniki.values.removeAll { it.wydarzenieId == w.id }
    return odpOk()
}

/** Następny termin wydarzenia cyklicznego albo null, gdy wydarzenie się nie powtarza. */
private fun SerwerZastepczy.nastepnyTermin(w: ZapisWydarzenia): Pair<LocalDate, String?>? {
    val dzis = dzis()
    val baza = w.dataStart?.let { LocalDate.parse(it) } ?: dzis
    val cykl = w.cykl
    if (cykl != null && cykl.tekst("tryb") == "nieregularny") {
        // Daty zapisane przez ustawCykl są już sprawdzone i znormalizowane.
        val terminy = cykl["nieregularne_daty"]!!.jsonArray.map { it.jsonObject }
            .map { LocalDate.parse(it.tekst("data")!!) to it.tekst("czas") }
        return terminy.sortedBy { it.first }.firstOrNull { it.first > baza && it.first >= dzis }
    }
    if (cykl != null && cykl.tekst("tryb") == "regularny") {
        val n = (cykl.liczba("cel_liczba") ?: 1).coerceAtLeast(1).toLong()
        if (cykl.tekst("cel_jednostka") == "godzina") {
            var t = LocalDateTime.of(baza, w.godzinaStart?.let { LocalTime.parse(it) } ?: LocalTime.now(zegar).withSecond(0).withNano(0))
            do { t = t.plusHours(n) } while (t < teraz())
            return t.toLocalDate() to t.toLocalTime().toString().let { normalizujGodzine(it.take(5)) }
        }
        return krokiDo(baza, dzis) { d ->
            when (cykl.tekst("cel_jednostka")) {
                "tydzien" -> d.plusWeeks(n)
                "miesiac" -> d.plusMonths(n)
                "rok" -> d.plusYears(n)
                else -> d.plusDays(n)
            }
        } to w.godzinaStart
    }
    val coDni = w.powtarzalnoscKonfig?.let { Regex(""""co_dni"\s*:\s*"?(\d+)""").find(it)?.groupValues?.get(1)?.toLongOrNull() } ?: 1
    val krok: (LocalDate) -> LocalDate = when (w.typPowtarzalnosciId) {
        2 -> { d -> d.plusDays(1) }
        3 -> { d -> d.plusDays(coDni.coerceAtLeast(1)) }
        5 -> { d -> d.plusWeeks(1) }
        6 -> { d -> d.plusMonths(1) }
        8 -> { d -> d.plusYears(1) }
        else -> return null
    }
    return krokiDo(baza, dzis, krok) to w.godzinaStart
}

/** Co najmniej jeden krok od bazy, potem dalej, aż termin nie będzie w przeszłości. */
private fun krokiDo(baza: LocalDate, dzis: LocalDate, krok: (LocalDate) -> LocalDate): LocalDate {
    var d = krok(baza)
    while (d < dzis) d = krok(d)
    return d
}

private fun SerwerZastepczy.oznaczZrobione(z: Zadanie): MockResponse {
    val w = wydarzenieDla(z)
    if (w.status == "archiwum") throw BladHttp(409, "Wydarzenie jest już zrobione")
    w.zrobienia += teraz()
    w.zrobionePrzezId = z.uid
    val nastepny = nastepnyTermin(w)
    if (nastepny != null) {
        w.dataStart = nastepny.first.toString()
        w.godzinaStart = nastepny.second
        w.bezTerminu = 0
        zaloguj(w, z.uid, "Zrobione, następny termin ${nastepny.first}")
    } else {
        w.status = "archiwum"
        zaloguj(w, z.uid, "Zrobione")
    }
    return odpJson(buildJsonObject { put("nastepna_data", nastepny?.first?.toString()) })
}

private fun SerwerZastepczy.przywroc(z: Zadanie): MockResponse {
    val w = wydarzenieDla(z)
    w.status = "aktywne"
    w.zrobionePrzezId = null
    zaloguj(w, z.uid, "Przywrócono wydarzenie")
    return odpOk()
}

private fun SerwerZastepczy.snooze(z: Zadanie): MockResponse {
    val w = wydarzenieDla(z)
    val b = z.json
    val doKiedy = b.tekst("do_iso")?.let { parsujMoment(it) }
        ?: b.liczba("minuty")?.takeIf { it > 0 }?.let { teraz().plusMinutes(it.toLong()) }
        ?: throw BladHttp(400, "Podaj do_iso albo minuty")
    w.snoozeDo = doKiedy
    w.dataStart = doKiedy.toLocalDate().toString()
    w.godzinaStart = normalizujGodzine(doKiedy.toLocalTime().toString().take(5))
    w.bezTerminu = 0
    zaloguj(w, z.uid, "Odłożono do ${formatMoment(doKiedy).take(16)}")
    return odpOk()
}

private fun SerwerZastepczy.ustawTermin(z: Zadanie): MockResponse {
    val w = wydarzenieDla(z)
    val b = z.json
    val data = normalizujDate(b.wymagany("data", "Brak daty"))
    w.godzinaStart = if (b.logiczna("czy_caly_dzien") == true) null else normalizujGodzine(b.tekst("godzina"))
    w.dataStart = data
    w.bezTerminu = 0
    zaloguj(w, z.uid, "Ustawiono termin ${w.dataStart}")
    return odpOk()
}

private fun SerwerZastepczy.ustawCykl(z: Zadanie): MockResponse {
    val w = wydarzenieDla(z)
    val b = z.json
    when (b.tekst("tryb")) {
        "jednorazowy" -> {
            w.cykl = null
            w.typPowtarzalnosciId = 1
            w.powtarzalnoscKonfig = null
        }
        "regularny" -> {
            val jednostka = b.tekst("cel_jednostka")
            if (jednostka !in listOf("godzina", "dzien", "tydzien", "miesiac", "rok")) throw BladHttp(400, "Nieznana jednostka: $jednostka")
            val liczba = b.liczba("cel_liczba")?.takeIf { it > 0 } ?: throw BladHttp(400, "Liczba musi być dodatnia")
            w.cykl = b
            w.typPowtarzalnosciId = null
            w.powtarzalnoscKonfig = buildJsonObject { put("tryb", "regularny"); put("jednostka", jednostka); put("liczba", liczba) }.toString()
        }
        "nieregularny" -> {
            val daty = b["nieregularne_daty"] as? JsonArray ?: throw BladHttp(400, "Brak listy dat")
            val terminy = daty.map { e ->
                val o = e as? JsonObject ?: throw BladHttp(400, "Nieprawidłowa data na liście")
                buildJsonObject {
                    put("data", normalizujDate(o.wymagany("data", "Brak daty na liście")))
                    put("czas", normalizujGodzine(o.tekst("czas")))
                }
            }
            w.cykl = buildJsonObject { put("tryb", "nieregularny"); put("nieregularne_daty", JsonArray(terminy)) }
            w.typPowtarzalnosciId = null
            w.powtarzalnoscKonfig = w.cykl.toString()
            // Pierwszy przyszły termin z listy staje się terminem wydarzenia.
            terminy.map { it.tekst("data")!! to it.tekst("czas") }.sortedBy { it.first }
                .firstOrNull { it.first >= dzis().toString() }?.let {
                    w.dataStart = it.first
                    w.godzinaStart = it.second
                    w.bezTerminu = 0
                }
        }
        else -> throw BladHttp(400, "Nieznany tryb cyklu")
    }
    zaloguj(w, z.uid, "Zmieniono cykl: ${b.tekst("tryb")}")
    return odpOk()
}

private fun SerwerZastepczy.zmienWidocznosc(z: Zadanie): MockResponse {
    val w = wydarzenieDla(z, tylkoWlasciciel = true)
    w.widocznosc = sprawdzWidocznosc(z.json.wymagany("widocznosc", "Brak widoczności"))
    zaloguj(w, z.uid, "Widoczność: ${w.widocznosc}")
    return odpOk()
}

// --- przypomnienia dodatkowe ---

private fun SerwerZastepczy.listaPrzypomnien(z: Zadanie): MockResponse {
    val w = wydarzenieDla(z)
    return odpJson(buildJsonObject {
        putJsonArray("przypomnienia") {
            for (p in w.przypomnienia) addJsonObject {
                put("id", p.id)
                put("tryb", p.tryb)
                put("minuty_przed", p.minutyPrzed)
                put("data_alarmu", p.dataAlarmu?.let { formatMoment(it) })
            }
        }
    })
}

private fun SerwerZastepczy.dodajPrzypomnienie(z: Zadanie): MockResponse {
    val w = wydarzenieDla(z)
    val b = z.json
    val tryb = b.tekst("tryb")
    val p = when (tryb) {
        "przed", "za" -> {
            val minuty = b.liczba("minuty")?.takeIf { it >= 0 } ?: throw BladHttp(400, "Brak liczby minut")
            if (tryb == "przed") ZapisPrzypomnienia(nastepneId(), tryb, minuty, null)
            else ZapisPrzypomnienia(nastepneId(), tryb, null, teraz().plusMinutes(minuty.toLong()))
        }
        "absolutne" -> ZapisPrzypomnienia(nastepneId(), tryb, null, parsujMoment(b.wymagany("data_alarmu", "Brak daty alarmu")))
        else -> throw BladHttp(400, "Nieznany tryb przypomnienia")
    }
    w.przypomnienia += p
    zaloguj(w, z.uid, "Dodano przypomnienie")
    return odpJson(buildJsonObject { put("ok", true); put("id", p.id) }, 201)
}

private fun SerwerZastepczy.usunPrzypomnienie(z: Zadanie): MockResponse {
    val w = wydarzenieDla(z)
    val pid = z.arg(1).toIntOrNull()
    if (!w.przypomnienia.removeIf { it.id == pid }) throw BladHttp(404, "Nie znaleziono przypomnienia")
    zaloguj(w, z.uid, "Usunięto przypomnienie")
    return odpOk()
}

// --- komentarze i załączniki ---

private fun SerwerZastepczy.komentarzJson(k: ZapisKomentarza) = buildJsonObject {
    put("id", k.id)
    put("tresc", k.tresc)
    put("autor_login", konta[k.autorId]?.u?.login)
    put("autor_imie", konta[k.autorId]?.u?.imie)
    put("created_at", formatIso(k.kiedy))
    put("typ", k.typ)
    put("audio_zalacznik_id", k.zalacznikId)
    put("audio_nazwa_pliku", k.zalacznikId?.let { zalaczniki[it]?.nazwa })
}

private fun SerwerZastepczy.dodajKomentarz(z: Zadanie): MockResponse {
    val b = z.json
    if ((b.tekst("encja_typ") ?: "wydarzenie") != "wydarzenie") throw BladHttp(400, "Nieobsługiwany typ encji")
    val tresc = b.wymagany("tresc", "Komentarz nie może być pusty")
    val idWyd = b.liczba("encja_id") ?: throw BladHttp(400, "Brak encja_id")
    val w = wydarzenieDla(z, id = idWyd)
    val k = ZapisKomentarza(nastepneId(), w.id, z.uid, tresc, teraz())
    komentarze += k
    zaloguj(w, z.uid, "Dodano komentarz")
    return odpJson(buildJsonObject { put("ok", true); put("id", k.id) }, 201)
}

private fun SerwerZastepczy.listaKomentarzy(z: Zadanie): MockResponse {
    val w = wydarzenieDla(z)
    return odpJson(buildJsonObject {
        put("komentarze", JsonArray(komentarze.filter { it.wydarzenieId == w.id }.map { komentarzJson(it) }))
    })
}

private fun SerwerZastepczy.dodajZalacznik(z: Zadanie, komentarz: Boolean): MockResponse {
    val w = wydarzenieDla(z)
    val plik = z.plik("file") ?: throw BladHttp(400, "Brak pliku (pole \"file\")")
    val zal = ZapisZalacznika(nastepneId(), w.id, plik.nazwaPliku!!.ifBlank { "plik" },
        plik.mime ?: "application/octet-stream", plik.bajty)
    zalaczniki[zal.id] = zal
    if (komentarz) {
        // Notatka głosowa staje się komentarzem "audio"; inny plik tylko wzmianką w komentarzu tekstowym.
        komentarze += if (z.json.tekst("jako_glos") == "1") ZapisKomentarza(nastepneId(), w.id, z.uid, "", teraz(), "audio", zal.id)
        else ZapisKomentarza(nastepneId(), w.id, z.uid, "Załącznik: ${zal.nazwa}", teraz())
    }
    zaloguj(w, z.uid, "Dodano załącznik ${zal.nazwa}")
    return odpJson(buildJsonObject { put("ok", true); put("id", zal.id) })
}

private fun SerwerZastepczy.daneZalacznika(z: Zadanie): MockResponse {
    val zal = zalaczniki[z.argInt(0)]?.takeIf { it.wydarzenieId != null } ?: throw BladHttp(404, "Nie znaleziono załącznika")
    wydarzenieDla(z, id = zal.wydarzenieId!!)
    return odpBajty(zal.bajty, "application/octet-stream")
}

// --- udostępnianie i link publiczny ---

private fun SerwerZastepczy.listaUdostepnien(z: Zadanie): MockResponse {
    val w = wydarzenieDla(z)
    return odpJson(buildJsonObject { put("udostepnienia", JsonArray(w.udostepnione.map { osobaJson(konta[it]) })) })
}

internal fun SerwerZastepczy.aktywnaRelacja(a: Int, b: Int) = relacje.values.any {
    it.status == "aktywna" && ((it.inicjatorId == a && it.partnerId == b) || (it.inicjatorId == b && it.partnerId == a))
}

private fun SerwerZastepczy.udostepnij(z: Zadanie): MockResponse {
    val w = wydarzenieDla(z, tylkoWlasciciel = true)
    val kto = z.json.liczba("uzytkownik_id") ?: throw BladHttp(400, "Brak uzytkownik_id")
    val k = konta[kto] ?: throw BladHttp(404, "Nie ma takiego użytkownika")
    if (kto == w.wlascicielId) throw BladHttp(400, "Nie można udostępnić samemu sobie")
    if (!aktywnaRelacja(w.wlascicielId, kto)) throw BladHttp(400, "Brak aktywnej współpracy z ${k.u.login}")
    if (w.udostepnione.add(kto)) zaloguj(w, z.uid, "Udostępniono: ${k.u.login}")
    return odpOk()
}

private fun SerwerZastepczy.cofnijUdostepnienie(z: Zadanie): MockResponse {
    val w = wydarzenieDla(z)
    val kto = z.arg(1).toIntOrNull()
    if (w.wlascicielId != z.uid && kto != z.uid) throw BladHttp(403, "Tylko autor może cofnąć udostępnienie")
    if (!w.udostepnione.remove(kto)) throw BladHttp(404, "Wydarzenie nie jest udostępnione temu użytkownikowi")
    zaloguj(w, z.uid, "Cofnięto udostępnienie: ${konta[kto]?.u?.login}")
    return odpOk()
}

private fun SerwerZastepczy.link(z: Zadanie, utworz: Boolean): MockResponse {
    val w = wydarzenieDla(z)
    if (utworz && w.linkToken == null) {
        w.linkToken = token()
        zaloguj(w, z.uid, "Utworzono link publiczny")
    }
    return odpJson(buildJsonObject { put("link", w.linkToken?.let { "$adresBazowy/p/$it" } ?: "") })
}

private fun SerwerZastepczy.usunLink(z: Zadanie): MockResponse {
    val w = wydarzenieDla(z)
    if (w.linkToken == null) throw BladHttp(404, "Wydarzenie nie ma linku")
    w.linkToken = null
    zaloguj(w, z.uid, "Usunięto link publiczny")
    return odpOk()
}

private fun SerwerZastepczy.stronaPubliczna(z: Zadanie): MockResponse {
    val w = wydarzenia.values.firstOrNull { it.linkToken == z.arg(0) } ?: throw BladHttp(404, "Nie znaleziono")
    return odpTekst(w.tytul)
}
