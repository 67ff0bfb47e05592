// Serwer zastępczy (zamiast backendu aplikacji, którego nie da się zdobyć): logowanie, relacje,
// ustawienia, profil, urządzenia, zgłoszenia, wersja aplikacji i czat.
package pl.teldetix.app.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import okhttp3.mockwebserver.MockResponse
import java.util.Locale

private val IKONY = listOf("🐱", "🐶", "🦊", "🐼", "🐸", "🦉")
private val EMOTIKONY = listOf("👍", "❤️", "😂", "😮", "😢", "🎉")
private val STATUSY_ZGLOSZEN = mapOf("nowe" to "Nowe", "w_realizacji" to "W realizacji", "rozwiazane" to "Rozwiązane", "odrzucone" to "Odrzucone")
private val TYPY_ZGLOSZEN = mapOf("blad" to "Błąd", "propozycja" to "Propozycja", "inne" to "Inne")

internal fun trasyReszty(s: SerwerZastepczy): List<Trasa> = listOf(
    Trasa("POST", "/api/zaloguj", true) { s.logowanie(it) },
    Trasa("POST", "/auth/request-link", true) { s.poprosOLink(it) },
    Trasa("GET", "/api/relacje", false) { s.listaRelacji(it) },
    Trasa("POST", "/api/zapros-do-wspolpracy", false) { s.zaprosDoWspolpracy(it) },
    Trasa("PUT", "/api/relacje/{}/akceptuj", false) { s.akceptujRelacje(it) },
    Trasa("PUT", "/api/relacje/{}/odrzuc", false) { s.usunRelacje(it, odrzucenie = true) },
    Trasa("DELETE", "/api/relacje/{}", false) { s.usunRelacje(it, odrzucenie = false) },
    Trasa("PUT", "/api/relacje/{}/zmien-widocznosc", false) { s.zmienWidocznoscRelacji(it) },
    Trasa("GET", "/api/ustawienia-uzytkownika", false) { s.pobierzUstawienia(it) },
    Trasa("POST", "/api/ustawienia-uzytkownika/zapisz", false) { s.zapiszUstawienie(it) },
    Trasa("POST", "/api/ustawienia-uzytkownika/emoji-uzycie", false) { s.uzycieEmoji(it) },
    Trasa("GET", "/api/profil", false) { s.pobierzProfil(it) },
    Trasa("PUT", "/api/profil", false) { s.zapiszProfil(it) },
    Trasa("POST", "/api/urzadzenia", false) { s.rejestrujUrzadzenie(it) },
    Trasa("GET", "/api/zgloszenia", false) { s.listaZgloszen(it) },
    Trasa("POST", "/api/zgloszenia", false) { s.utworzZgloszenie(it) },
    Trasa("GET", "/api/zgloszenia/{}", false) { s.pobierzZgloszenie(it) },
    Trasa("POST", "/api/zgloszenia/{}/wpisy", false) { s.dodajWpis(it) },
    Trasa("POST", "/api/zgloszenia/{}/status", false) { s.zmienStatusZgloszenia(it) },
    Trasa("GET", "/api/wersja", true) { s.wersja() },
    Trasa("GET", "/pobierz/app.apk", true) { odpBajty(s.apkBajty, "application/vnd.android.package-archive") },
    Trasa("GET", "/api/chat/start", false) { s.chatStart(it) },
    Trasa("GET", "/api/chat/pokoje/{}/wiadomosci", false) { s.wiadomosciPokoju(it) },
    Trasa("POST", "/api/chat/pokoje/{}/wiadomosci", false) { s.wyslijWiadomosc(it, watek = false) },
    Trasa("GET", "/api/chat/pokoje/{}/watki/{}", false) { s.wiadomosciWatku(it) },
    Trasa("POST", "/api/chat/pokoje/{}/watki/{}", false) { s.wyslijWiadomosc(it, watek = true) },
    Trasa("GET", "/api/chat/zalaczniki/{}", false) { s.zalacznikChatu(it) },
    Trasa("GET", "/api/v1/chat/prywatne/{}", false) { s.pokojPrywatny(it) },
    Trasa("POST", "/api/v1/chat/wiadomosc/{}/reakcje", false) { s.przelaczReakcje(it) },
    Trasa("POST", "/api/v1/chat/wiadomosc/{}/przypomnij", false) { s.przypomnijWiadomosc(it) },
)

private fun SerwerZastepczy.znajdzKonto(loginLubEmail: String): Konto? = konta.values.firstOrNull {
    it.u.login.equals(loginLubEmail, ignoreCase = true) || it.u.email.equals(loginLubEmail, ignoreCase = true)
}

private fun SerwerZastepczy.ja(z: Zadanie): Konto = konta.getValue(z.uid)

// --- logowanie ---

private fun SerwerZastepczy.logowanie(z: Zadanie): MockResponse {
    val b = z.json
    val k = b.tekst("login")?.trim()?.let { znajdzKonto(it) }
    if (k == null || k.u.haslo != b.tekst("haslo")) throw BladHttp(401, "Nieprawidłowy login lub hasło")
    val sesja = nowaSesja(k.u.id)
    return odpJson(buildJsonObject {
        putJsonObject("uzytkownik") { put("id", k.u.id); put("imie", k.u.imie) }
    }).addHeader("Set-Cookie", "hmm_sesja=$sesja; Path=/; HttpOnly")
}

private fun SerwerZastepczy.poprosOLink(z: Zadanie): MockResponse {
    val email = z.json.tekst("email")?.trim()?.takeIf { it.isNotEmpty() } ?: return odpTekst("Podaj adres e-mail", 400)
    val k = znajdzKonto(email) ?: return odpTekst("Nie znaleziono konta dla $email", 404)
    wyslaneLinki += k.u.email to "$adresBazowy/auth/link/${token()}"
    return odpTekst("Link do logowania wysłany na ${k.u.email}")
}

// --- relacje ---

private fun SerwerZastepczy.relacjaJson(r: ZapisRelacji, uid: Int): JsonObject {
    val inicjator = konta[r.inicjatorId]?.u
    // partner_* to druga osoba z punktu widzenia pytającego.
    val partnerId = if (r.partnerId == uid) r.inicjatorId else r.partnerId
    val partner = konta[partnerId]?.u
    return buildJsonObject {
        put("id", r.id)
        put("inicjator_login", inicjator?.login)
        put("inicjator_imie", inicjator?.imie)
        put("inicjator_id", r.inicjatorId)
        put("partner_login", partner?.login)
        put("partner_imie", partner?.imie)
        put("partner_id", partnerId)
        put("status", r.status)
        put("domyslna_widocznosc", r.domyslnaWidocznosc)
        put("ja_inicjator", if (r.inicjatorId == uid) 1 else 0)
    }
}

private fun SerwerZastepczy.listaRelacji(z: Zadanie) = odpJson(buildJsonObject {
    put("wspolpracownicy", JsonArray(relacje.values.filter { it.inicjatorId == z.uid || it.partnerId == z.uid }.map { relacjaJson(it, z.uid) }))
})

private fun SerwerZastepczy.zaprosDoWspolpracy(z: Zadanie): MockResponse {
    val kogo = z.json.wymagany("email", "Podaj login albo e-mail")
    val k = znajdzKonto(kogo) ?: throw BladHttp(404, "Nie ma użytkownika $kogo")
    if (k.u.id == z.uid) throw BladHttp(400, "Nie możesz zaprosić samego siebie")
    if (relacje.values.any { setOf(it.inicjatorId, it.partnerId) == setOf(z.uid, k.u.id) }) {
        throw BladHttp(409, "Współpraca z ${k.u.login} już istnieje")
    }
    val r = ZapisRelacji(nastepneId(), z.uid, k.u.id)
    relacje[r.id] = r
    return odpJson(buildJsonObject { put("ok", true); put("id", r.id) }, 201)
}

private fun SerwerZastepczy.relacjaDla(z: Zadanie): ZapisRelacji {
    val r = relacje[z.argInt(0)] ?: throw BladHttp(404, "Nie znaleziono relacji")
    if (z.uid != r.inicjatorId && z.uid != r.partnerId) throw BladHttp(403, "To nie twoja relacja")
    return r
}

private fun SerwerZastepczy.akceptujRelacje(z: Zadanie): MockResponse {
    val r = relacjaDla(z)
    if (r.partnerId != z.uid) throw BladHttp(403, "Zaproszenie może przyjąć tylko zaproszony")
    r.status = "aktywna"
    return odpOk()
}

private fun SerwerZastepczy.usunRelacje(z: Zadanie, odrzucenie: Boolean): MockResponse {
    val r = relacjaDla(z)
    if (odrzucenie && r.partnerId != z.uid) throw BladHttp(403, "Zaproszenie może odrzucić tylko zaproszony")
    relacje.remove(r.id)
    // Koniec współpracy cofa wzajemne udostępnienia.
    for (w in wydarzenia.values) {
        if (w.wlascicielId == r.inicjatorId) w.udostepnione.remove(r.partnerId)
        if (w.wlascicielId == r.partnerId) w.udostepnione.remove(r.inicjatorId)
    }
    return odpOk()
}

private fun SerwerZastepczy.zmienWidocznoscRelacji(z: Zadanie): MockResponse {
    val r = relacjaDla(z)
    val w = z.json.wymagany("widocznosc", "Brak widoczności")
    if (w != "prywatne" && w != "wspolne") throw BladHttp(400, "Nieprawidłowa widoczność: $w")
    r.domyslnaWidocznosc = w
    return odpOk()
}

// --- ustawienia, profil, urządzenia ---

private fun SerwerZastepczy.pobierzUstawienia(z: Zadanie) = odpJson(buildJsonObject {
    putJsonObject("ustawienia") { for ((k, v) in ja(z).ustawienia) put(k, v) }
})

private fun SerwerZastepczy.zapiszUstawienie(z: Zadanie): MockResponse {
    val b = z.json
    ja(z).ustawienia[b.wymagany("klucz", "Brak klucza ustawienia")] = b.tekst("wartosc") ?: ""
    return odpOk()
}

private fun SerwerZastepczy.uzycieEmoji(z: Zadanie): MockResponse {
    val emoji = ja(z).emoji
    val e = z.json.wymagany("emoji", "Brak emoji")
    emoji[e] = (emoji[e] ?: 0) + 1
    return odpJson(buildJsonObject { putJsonArray("emoji") { emotikonyDla(ja(z)).forEach { add(it) } } })
}

/** Emoji czatu: najpierw najczęściej używane przez użytkownika, potem reszta w stałej kolejności. */
private fun emotikonyDla(k: Konto): List<String> =
    (k.emoji.entries.sortedByDescending { it.value }.map { it.key } + EMOTIKONY).distinct()

private fun SerwerZastepczy.pobierzProfil(z: Zadanie): MockResponse {
    val k = ja(z)
    return odpJson(buildJsonObject {
        putJsonObject("profil") {
            put("id", k.u.id)
            put("imie", k.u.imie)
            put("email", k.u.email)
            put("login", k.u.login)
            put("avatar_url", "")
            put("ikona", k.ikona)
            putJsonArray("ikony") { IKONY.forEach { add(it) } }
            put("chat_email_powiadomienia", k.chatEmailPowiadomienia)
        }
    })
}

private fun SerwerZastepczy.zapiszProfil(z: Zadanie): MockResponse {
    val k = ja(z)
    val b = z.json
    val imie = if ("imie" in b) b.wymagany("imie", "Imię nie może być puste") else k.u.imie
    val email = if ("email" in b) b.wymagany("email", "E-mail nie może być pusty") else k.u.email
    if (!Regex("""^[^@\s]+@[^@\s]+$""").matches(email)) throw BladHttp(400, "Nieprawidłowy e-mail: $email")
    if (konta.values.any { it !== k && it.u.email.equals(email, ignoreCase = true) }) throw BladHttp(409, "Ten e-mail jest już zajęty")
    k.u = k.u.copy(imie = imie, email = email)
    b.logiczna("chat_email_powiadomienia")?.let { k.chatEmailPowiadomienia = it }
    if ("ikona" in b) k.ikona = b.tekst("ikona")?.takeIf { it.isNotBlank() }
    return odpJson(buildJsonObject { put("imie", imie) })
}

private fun SerwerZastepczy.rejestrujUrzadzenie(z: Zadanie): MockResponse {
    val b = z.json
    val token = b.wymagany("fcm_token", "Brak tokenu FCM")
    // Token należy do jednego urządzenia: zabieramy go innym wpisom (także innych użytkowników).
    konta.values.forEach { k -> k.urzadzenia.removeAll { it.token == token } }
    ja(z).urzadzenia += Urzadzenie(token, b.tekst("nazwa") ?: "", b.tekst("system") ?: "")
    return odpOk()
}

// --- zgłoszenia ---

private fun SerwerZastepczy.zgloszenieKrotkie(g: ZapisZgloszenia) = buildJsonObject {
    put("id", g.id)
    put("typ", g.typ)
    put("tytul", g.tytul)
    put("status", g.status)
    put("status_etykieta", STATUSY_ZGLOSZEN[g.status])
    put("created_at", formatMoment(g.kiedy))
}

private fun SerwerZastepczy.listaZgloszen(z: Zadanie): MockResponse {
    val admin = ja(z).u.admin
    val lista = zgloszenia.values.filter { admin || it.autorId == z.uid }.sortedByDescending { it.id }
    return odpJson(buildJsonObject {
        put("czy_admin", admin)
        put("zgloszenia", JsonArray(lista.map { zgloszenieKrotkie(it) }))
    })
}

private fun SerwerZastepczy.utworzZgloszenie(z: Zadanie): MockResponse {
    val b = z.json
    val tytul = b.wymagany("tytul", "Podaj tytuł zgłoszenia")
    val typ = b.tekst("typ") ?: "blad"
    if (typ !in TYPY_ZGLOSZEN) throw BladHttp(400, "Nieznany typ zgłoszenia: $typ")
    val g = ZapisZgloszenia(nastepneId(), z.uid, typ, tytul, teraz())
    b.tekst("tresc")?.takeIf { it.isNotBlank() }?.let { g.wpisy += ZapisWpisu("uzytkownik", z.uid, it, teraz()) }
    zgloszenia[g.id] = g
    return odpJson(buildJsonObject { put("bug_id", g.id) }, 201)
}

private fun SerwerZastepczy.zgloszenieDla(z: Zadanie): ZapisZgloszenia {
    val g = zgloszenia[z.argInt(0)] ?: throw BladHttp(404, "Nie znaleziono zgłoszenia")
    if (g.autorId != z.uid && !ja(z).u.admin) throw BladHttp(403, "Brak dostępu do zgłoszenia")
    return g
}

private fun SerwerZastepczy.pobierzZgloszenie(z: Zadanie): MockResponse {
    val g = zgloszenieDla(z)
    val autor = konta[g.autorId]?.u
    return odpJson(buildJsonObject {
        put("czy_admin", ja(z).u.admin)
        put("usd_pln_rate", 4.05)
        putJsonObject("zgloszenie") {
            put("id", g.id)
            put("typ", g.typ)
            put("typ_etykieta", TYPY_ZGLOSZEN[g.typ])
            put("tytul", g.tytul)
            put("autor_imie", autor?.imie)
            put("autor_login", autor?.login)
            put("created_at", formatMoment(g.kiedy))
            put("status", g.status)
            put("status_etykieta", STATUSY_ZGLOSZEN[g.status])
            put("moje", g.autorId == z.uid)
            putJsonArray("wpisy") {
                for (w in g.wpisy) addJsonObject {
                    put("autor_typ", w.autorTyp)
                    put("autor_login", konta[w.autorId]?.u?.login)
                    put("autor_imie", konta[w.autorId]?.u?.imie)
                    put("created_at", formatMoment(w.kiedy))
                    put("tresc", w.tresc)
                    put("cost_usd", w.kosztUsd)
                    put("tokeny_input", w.tokenyWejscie)
                    put("tokeny_output", w.tokenyWyjscie)
                    put("model", w.model)
                }
            }
        }
    })
}

private fun SerwerZastepczy.dodajWpis(z: Zadanie): MockResponse {
    val g = zgloszenieDla(z)
    val b = z.json
    val tresc = b.wymagany("tresc", "Wpis nie może być pusty")
    if (b.logiczna("jako_ai") == true) {
        if (!ja(z).u.admin) throw BladHttp(403, "Wpis AI może dodać tylko administrator")
        // Koszt liczony jak w prawdziwym modelu: wejście to dotychczasowy wątek, wyjście to nowy wpis.
        val wejscie = (g.tytul.length + g.wpisy.sumOf { it.tresc.length }) / 4
        val wyjscie = tresc.length / 4
        g.wpisy += ZapisWpisu("ai", z.uid, tresc, teraz(), (wejscie + wyjscie) * 0.000002, wejscie, wyjscie, "stub-ai")
    } else {
        g.wpisy += ZapisWpisu("uzytkownik", z.uid, tresc, teraz())
    }
    return odpOk()
}

private fun SerwerZastepczy.zmienStatusZgloszenia(z: Zadanie): MockResponse {
    val g = zgloszenieDla(z)
    if (!ja(z).u.admin) throw BladHttp(403, "Status może zmienić tylko administrator")
    val status = z.json.wymagany("status", "Brak statusu")
    if (status !in STATUSY_ZGLOSZEN) throw BladHttp(400, "Nieznany status: $status")
    g.status = status
    return odpOk()
}

private fun SerwerZastepczy.wersja() = odpJson(buildJsonObject {
    put("versionCode", wersjaKod)
    put("versionName", wersjaNazwa)
    put("url", "/pobierz/app.apk")
})

// --- czat ---

private fun SerwerZastepczy.pokojJson(p: ZapisPokoju, uid: Int): JsonObject {
    val partner = if (p.typ == "prywatny") p.uczestnicy.firstOrNull { it != uid }?.let { konta[it] } else null
    val przeczytaneDo = przeczytane[uid to p.id] ?: 0
    return buildJsonObject {
        put("id", p.id)
        put("slug", p.slug)
        put("nazwa", partner?.u?.imie ?: p.nazwa)
        put("ikona", if (partner != null) partner.ikona else p.ikona)
        put("opis", p.opis)
        put("typ", p.typ)
        put("nieprzeczytane", wiadomosci.values.count { it.pokojId == p.id && it.id > przeczytaneDo && it.autorId != uid })
        put("partner_id", partner?.u?.id)
        putJsonArray("uczestnicy") {
            for (id in p.uczestnicy) addJsonObject { put("id", id); put("ikona", konta[id]?.ikona) }
        }
    }
}

private fun rozmiarEtykieta(n: Int): String = when {
    n < 1024 -> "$n B"
    n < 1024 * 1024 -> String.format(Locale.ROOT, "%.1f KB", n / 1024.0)
    else -> String.format(Locale.ROOT, "%.1f MB", n / (1024.0 * 1024.0))
}

private fun SerwerZastepczy.wiadomoscJson(w: ZapisWiadomosci, uid: Int): JsonObject {
    val cytat = w.replyToId?.let { wiadomosci[it] }
    return buildJsonObject {
        put("id", w.id)
        put("pokoj_id", w.pokojId)
        put("autor_id", w.autorId)
        put("autor", konta[w.autorId]?.u?.imie)
        put("autor_login", konta[w.autorId]?.u?.login)
        put("tresc", w.tresc)
        put("moje", w.autorId == uid)
        put("usunieta", false)
        put("created_at", formatIso(w.kiedy))
        put("edytowano_o", null as String?)
        put("reply_to_id", w.replyToId)
        put("reply_author", cytat?.let { konta[it.autorId]?.u?.imie })
        put("reply_preview", cytat?.tresc?.take(80))
        put("watek_root_id", w.watekRootId)
        put("watek_token", if (w.watekRootId == null) "w${w.id}" else null)
        put("watek_ile", wiadomosci.values.count { it.watekRootId == w.id })
        putJsonArray("zalaczniki") {
            for (zid in w.zalaczniki) {
                val zal = zalaczniki[zid] ?: continue
                addJsonObject {
                    put("id", zal.id)
                    put("nazwa_pliku", zal.nazwa)
                    put("mime", zal.mime)
                    put("rozmiar_label", rozmiarEtykieta(zal.bajty.size))
                    put("url", "/api/chat/zalaczniki/${zal.id}")
                }
            }
        }
        putJsonArray("reakcje") {
            for ((emoji, kto) in w.reakcje) addJsonObject {
                put("emoji", emoji)
                put("liczba", kto.size)
                put("uzytkownicy", JsonArray(kto.mapNotNull { konta[it]?.u?.login }.map { JsonPrimitive(it) }))
                put("moje", uid in kto)
            }
        }
    }
}

private fun SerwerZastepczy.chatStart(z: Zadanie) = odpJson(buildJsonObject {
    put("pokoje", JsonArray(pokoje.values.filter { z.uid in it.uczestnicy }.map { pokojJson(it, z.uid) }))
    putJsonArray("uzytkownicy") {
        for (k in konta.values) if (k.u.id != z.uid) addJsonObject {
            put("id", k.u.id)
            put("login", k.u.login)
            put("imie", k.u.imie)
            put("nazwa", k.u.imie)
        }
    }
    putJsonArray("emotikony") { emotikonyDla(ja(z)).forEach { e -> addJsonObject { put("emoji", e) } } }
    putJsonObject("ja") { put("id", z.uid) }
})

private fun SerwerZastepczy.pokojDla(z: Zadanie): ZapisPokoju {
    val p = pokoje.values.firstOrNull { it.slug == z.arg(0) } ?: throw BladHttp(404, "Nie ma pokoju ${z.arg(0)}")
    if (z.uid !in p.uczestnicy) throw BladHttp(403, "Nie należysz do tego pokoju")
    return p
}

/** Wiadomość główna wątku o danym tokenie („w<id>”) w pokoju. */
private fun SerwerZastepczy.korzenWatku(p: ZapisPokoju, token: String): ZapisWiadomosci =
    token.removePrefix("w").toIntOrNull()?.let { wiadomosci[it] }
        ?.takeIf { it.pokojId == p.id && it.watekRootId == null } ?: throw BladHttp(404, "Nie ma wątku $token")

private fun SerwerZastepczy.oznaczPrzeczytane(uid: Int, p: ZapisPokoju) {
    wiadomosci.values.filter { it.pokojId == p.id }.maxOfOrNull { it.id }?.let { przeczytane[uid to p.id] = it }
}

private fun SerwerZastepczy.wiadomosciPokoju(z: Zadanie): MockResponse {
    val p = pokojDla(z)
    val od = z.param("od")?.toIntOrNull() ?: 0
    var lista = wiadomosci.values.filter { it.pokojId == p.id && it.watekRootId == null && it.id > od }
    if (od == 0) lista = lista.takeLast(50)
    oznaczPrzeczytane(z.uid, p)
    return odpJson(buildJsonObject {
        put("wiadomosci", JsonArray(lista.map { wiadomoscJson(it, z.uid) }))
        put("last_id", lista.maxOfOrNull { it.id } ?: od)
    })
}

private fun SerwerZastepczy.wiadomosciWatku(z: Zadanie): MockResponse {
    val p = pokojDla(z)
    val korzen = korzenWatku(p, z.arg(1))
    val od = z.param("od")?.toIntOrNull() ?: 0
    val lista = wiadomosci.values.filter { it.watekRootId == korzen.id && it.id > od }
    return odpJson(buildJsonObject {
        put("wiadomosci", JsonArray(lista.map { wiadomoscJson(it, z.uid) }))
        put("last_id", lista.maxOfOrNull { it.id } ?: od)
        put("root", wiadomoscJson(korzen, z.uid))
    })
}

private fun SerwerZastepczy.wyslijWiadomosc(z: Zadanie, watek: Boolean): MockResponse {
    val p = pokojDla(z)
    val korzen = if (watek) korzenWatku(p, z.arg(1)) else null
    val b = z.json
    val tresc = b.tekst("tresc")?.trim() ?: ""
    val plik = z.plik("plik")
    if (tresc.isEmpty() && plik == null) throw BladHttp(400, "Pusta wiadomość")
    val odpowiedzNa = b.liczba("reply_to_id")?.takeIf { it > 0 }
    if (odpowiedzNa != null && wiadomosci[odpowiedzNa]?.pokojId != p.id) throw BladHttp(400, "Nie ma wiadomości $odpowiedzNa w tym pokoju")
    val w = ZapisWiadomosci(nastepneId(), p.id, z.uid, tresc, teraz(), odpowiedzNa, korzen?.id)
    if (plik != null) {
        val zal = ZapisZalacznika(nastepneId(), null, plik.nazwaPliku!!.ifBlank { "plik" },
            plik.mime ?: "application/octet-stream", plik.bajty)
        zalaczniki[zal.id] = zal
        w.zalaczniki += zal.id
    }
    wiadomosci[w.id] = w
    oznaczPrzeczytane(z.uid, p)
    return odpJson(buildJsonObject {
        put("wiadomosc", wiadomoscJson(w, z.uid))
        if (korzen != null) put("root", wiadomoscJson(korzen, z.uid))
    }, 201)
}

private fun SerwerZastepczy.zalacznikChatu(z: Zadanie): MockResponse {
    val zid = z.argInt(0)
    val w = wiadomosci.values.firstOrNull { zid in it.zalaczniki } ?: throw BladHttp(404, "Nie znaleziono załącznika")
    if (z.uid !in pokoje.getValue(w.pokojId).uczestnicy) throw BladHttp(403, "Brak dostępu do załącznika")
    val zal = zalaczniki.getValue(zid)
    return odpBajty(zal.bajty, zal.mime)
}

private fun SerwerZastepczy.pokojPrywatny(z: Zadanie): MockResponse {
    val partner = konta[z.argInt(0)] ?: throw BladHttp(404, "Nie ma takiego użytkownika")
    if (partner.u.id == z.uid) throw BladHttp(400, "Nie można pisać do samego siebie")
    val para = setOf(z.uid, partner.u.id)
    val p = pokoje.values.firstOrNull { it.typ == "prywatny" && it.uczestnicy.toSet() == para } ?: run {
        val id = nastepneId()
        ZapisPokoju(id, "dm-${para.min()}-${para.max()}", "prywatny", "Rozmowa", null, null, para.sorted().toMutableList())
            .also { pokoje[id] = it }
    }
    return odpJson(buildJsonObject { put("czat", pokojJson(p, z.uid)) })
}

private fun SerwerZastepczy.wiadomoscDla(z: Zadanie): ZapisWiadomosci {
    val w = wiadomosci[z.argInt(0)] ?: throw BladHttp(404, "Nie znaleziono wiadomości")
    if (z.uid !in pokoje.getValue(w.pokojId).uczestnicy) throw BladHttp(403, "Brak dostępu do wiadomości")
    return w
}

private fun SerwerZastepczy.przelaczReakcje(z: Zadanie): MockResponse {
    val w = wiadomoscDla(z)
    val emoji = z.json.wymagany("emoji", "Brak emoji")
    val kto = w.reakcje.getOrPut(emoji) { LinkedHashSet() }
    if (!kto.remove(z.uid)) kto += z.uid
    if (kto.isEmpty()) w.reakcje.remove(emoji)
    return odpJson(buildJsonObject { put("wiadomosc", wiadomoscJson(w, z.uid)) })
}

private fun SerwerZastepczy.przypomnijWiadomosc(z: Zadanie): MockResponse {
    wiadomoscDla(z)
    val minuty = z.json.liczba("minuty")?.takeIf { it > 0 } ?: throw BladHttp(400, "Podaj dodatnią liczbę minut")
    val kiedy = teraz().plusMinutes(minuty.toLong())
    przypomnieniaChatu += z.uid to kiedy
    return odpJson(buildJsonObject { put("odbiorca", ja(z).u.imie) })
}
