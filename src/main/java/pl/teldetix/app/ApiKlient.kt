/*
 * Wraps the backend's HTTP endpoints as suspend functions that switch to Dispatchers.IO and return
 * Wynik.Ok with parsed data or Wynik.Blad with a Polish message. Most calls build a JSON body with
 * jsonPayload and send it through Siec's getJson/postJson/putJson helpers with the shared klient.
 * They then check for a 2xx status and read one field from the parsed response tree. Multipart
 * uploads and the byte download build OkHttp requests directly and pass cookies to and from Siec
 * themselves. Error bodies go through blad, which prefers the server's "blad" field, and
 * sprobujCache rebuilds an event list from JSON kept by Cache when the network fails.
 */
package pl.teldetix.app

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Lekki klient HTTP do endpointów JSON backendu (/api/...). Operuje na surowym JSON
 * (kotlinx.serialization JsonObject).
 */
object ApiKlient {

    /**
     * One client is shared by every call here and is visible to the rest of the module. With
     * redirects off, a 3xx reply comes back as the response itself rather than being followed,
     * which is how poprosOLink gets to see its 302. Opening a connection gives up after 15 s,
     * while reads and writes may each wait up to 120 s. A timeout is thrown as an exception and so
     * ends as a "Błąd połączenia" result.
     */
    internal val klient = OkHttpClient.Builder()
        // Przekierowania obsługujemy ręcznie.
        .followRedirects(false)
        .followSslRedirects(false)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .build()

    /**
     * This is the one parser for every response in this object. ignoreUnknownKeys only matters
     * when decoding into serializable classes, since parseToJsonElement keeps every key of the
     * tree.
     */
    internal val json = Json { ignoreUnknownKeys = true }

    // ---- Logowanie ----

    /** Prosi o link do logowania e-mailem (POST /auth/request-link). */
    suspend fun poprosOLink(login: String): Wynik<String> = withContext(Dispatchers.IO) {
        try {
            val formBody = okhttp3.FormBody.Builder()
                .add("email", login.trim().lowercase()).build()
            val request = okhttp3.Request.Builder().url(Konfig.serwisUrl + "/auth/request-link")
                .post(formBody).build()
            // use closes the response after its body has been read, in both branches.
            klient.newCall(request).execute().use { r ->
                if (r.code in 200..299 || r.code == 302) Wynik.Ok(r.body?.string() ?: "")
                else Wynik.Blad(r.body?.string() ?: "Błąd wysyłki (HTTP ${r.code})")
            }
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    // ---- Dane ----

    /** Fallback gdy sieć lub serwer zawiodą — lokalny cache ostatniego sukcesu. */
    internal fun sprobujCache(c: android.content.Context, widok: String, blad: String): Wynik<ListaWydarzen> {
        // When nothing is cached for this view key, the caller's own error text comes back, so the
        // result looks like the original network failure rather than a cache miss.
        val cached = Cache.wczytajWidok(c, widok) ?: return Wynik.Blad(blad)
        return try {
            // Every parse failure below, including a root that is not an object or an event that
            // cannot be read, is caught and turned into the same Blad(blad).
            val obiekt = json.parseToJsonElement(cached).jsonObject
            // The cached text must be an object holding a "wydarzenia" array. A missing key or a
            // non-array value gives the fallback error.
            val tablica = (obiekt["wydarzenia"] as? JsonArray) ?: return Wynik.Blad(blad)
            // The planner is optional: an absent key and an explicit JSON null both give null, so
            // {"wydarzenia":[],"planner":null} becomes an empty list with no planner config. A
            // planner value that is not an object throws and falls into the catch.
            val planner = obiekt["planner"]?.takeIf { it !is JsonNull }?.jsonObject?.let { PlannerConfig.zJson(it) }
            // Each element goes to Wydarzenie.zJson in order. A single element it cannot read
            // discards the whole cached list.
            Wynik.Ok(ListaWydarzen(tablica.map { Wydarzenie.zJson(it) }, plannerConfig = planner))
        } catch (_: Exception) { Wynik.Blad(blad) }
    }

    // ---- Dodawanie ----

    /** Dodaje wydarzenie z tekstu (POST /api/dodaj). */
    suspend fun dodajZTekstu(c: android.content.Context?, tekst: String, widocznosc: String? = "prywatne"): Wynik<Int> = withContext(Dispatchers.IO) {
        // This is the shape most calls share: try runs on the IO dispatcher, a non-2xx status
        // becomes an error via blad, and only then is the body parsed. Network and parse
        // exceptions both end as "Błąd połączenia" with the exception message. A null widocznosc
        // leaves the field out, while the default sends "prywatne".
        try {
            val (status, body) = Siec.postJson(c, "/api/dodaj",
                jsonPayload { put("tekst", tekst); if (widocznosc != null) put("widocznosc", widocznosc) }, klient)
            if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Serwer nie przyjął zapisu."))
            // Success needs an integer "id". A missing key gives the save error, while a
            // non-numeric id throws and is reported as a connection error.
            val id = json.parseToJsonElement(body).jsonObject["id"]?.jsonPrimitive?.int
                ?: return@withContext Wynik.Blad("Nie udało się zapisać zdarzenia.")
            Wynik.Ok(id)
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    /** Dodaje wydarzenie z gotowymi polami (POST /api/dodaj). */
    suspend fun dodajStrukturalnie(
        c: android.content.Context?,
        tytul: String,
        dataStart: String?,
        godzinaStart: String?,
        widocznosc: String? = "prywatne"
    ): Wynik<Int> = withContext(Dispatchers.IO) {
        try {
            // This uses the same endpoint as dodajZTekstu, but the title goes in "tekst" and the
            // date and time travel as separate optional fields, each left out when null.
            val (status, body) = Siec.postJson(c, "/api/dodaj",
                jsonPayload {
                    put("tekst", tytul)
                    if (dataStart != null) put("data_start", dataStart)
                    if (godzinaStart != null) put("godzina_start", godzinaStart)
                    if (widocznosc != null) put("widocznosc", widocznosc)
                }, klient)
            if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Serwer nie przyjął zapisu."))
            val id = json.parseToJsonElement(body).jsonObject["id"]?.jsonPrimitive?.int
                ?: return@withContext Wynik.Blad("Nie udało się zapisać zdarzenia.")
            Wynik.Ok(id)
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    /** Dodaje wydarzenie bez terminu (POST /api/wydarzenia/dodaj-bez-terminu). */
    suspend fun dodajBezTerminu(c: android.content.Context?, tytul: String, widocznosc: String? = "prywatne"): Wynik<Int> = withContext(Dispatchers.IO) {
        try {
            // Here the title field is "tytul" rather than "tekst".
            val (status, body) = Siec.postJson(c, "/api/wydarzenia/dodaj-bez-terminu",
                jsonPayload { put("tytul", tytul); if (widocznosc != null) put("widocznosc", widocznosc) }, klient)
            // The body is parsed before the status is checked, so a non-2xx status and a missing
            // id share one message. A body that is not a JSON object throws before either check
            // and ends in the catch.
            val obj = json.parseToJsonElement(body).jsonObject
            val id = obj["id"]?.jsonPrimitive?.int
            if (status !in 200..299 || id == null) return@withContext Wynik.Blad(blad(body, "Nie udało się zapisać zapisu."))
            Wynik.Ok(id)
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    // ---- Współpraca z osobami ----

    /** Relacje ze współpracownikami (GET /api/relacje). */
    suspend fun pobierzRelacje(c: android.content.Context?): Wynik<List<Relacja>> = withContext(Dispatchers.IO) {
        try {
            // The list comes from the "wspolpracownicy" array. Unlike pobierzKomentarze, a missing
            // array is an error rather than an empty list.
            val (status, body) = Siec.getJson(c, "/api/relacje", klient)
            if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Nie udało się pobrać współpracowników."))
            val tablica = json.parseToJsonElement(body).jsonObject["wspolpracownicy"] as? JsonArray
                ?: return@withContext Wynik.Blad("Nieprawidłowa odpowiedź serwera.")
            Wynik.Ok(tablica.map { Relacja.zJson(it) })
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    /** Zaproś do współpracy po adresie e-mail. */
    suspend fun zaprosDoWspolpracy(c: android.content.Context?, email: String): Wynik<Boolean> = withContext(Dispatchers.IO) {
        try {
            // The address is trimmed but, unlike in poprosOLink, not lower-cased. The response
            // body is only read on failure, and Ok(true) is the only success value.
            val (status, body) = Siec.postJson(c, "/api/zapros-do-wspolpracy",
                jsonPayload { put("email", email.trim()) }, klient)
            if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Nie udało się wysłać zaproszenia."))
            Wynik.Ok(true)
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    /** Akceptuj zaproszenie. */
    suspend fun akceptujRelacje(c: android.content.Context, id: Int): Wynik<Boolean> =
        prosteAkcja(c, "/api/relacje/$id/akceptuj", "PUT")

    /** Odrzuć zaproszenie. */
    suspend fun odrzucRelacje(c: android.content.Context, id: Int): Wynik<Boolean> =
        prosteAkcja(c, "/api/relacje/$id/odrzuc", "PUT")

    /** Zakończ współpracę. */
    suspend fun zakonczRelacje(c: android.content.Context, id: Int): Wynik<Boolean> =
        prosteAkcja(c, "/api/relacje/$id", "DELETE")

    /** Zmień widoczność relacji. */
    suspend fun zmienWidocznoscRelacji(c: android.content.Context?, id: Int, widocznosc: String): Wynik<Boolean> = withContext(Dispatchers.IO) {
        try {
            // Relation visibility is changed with PUT, while zmienWidocznoscWydarzenia uses POST
            // for the same field on an event.
            val (status, body) = Siec.putJson(c, "/api/relacje/$id/zmien-widocznosc",
                jsonPayload { put("widocznosc", widocznosc) }, klient)
            if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Nie udało się zmienić widoczności."))
            Wynik.Ok(true)
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    // ---- Edycja ----

    /** Edytuj wydarzenie (PUT /api/wydarzenia/<id>). */
    suspend fun edytuj(
        c: android.content.Context?,
        id: Int,
        tytul: String,
        dataStart: String?,
        godzinaStart: String?,
        typPowtId: Int? = null,
        powtKonfig: String? = null
    ): Wynik<Boolean> = withContext(Dispatchers.IO) {
        try {
            // Fields left null are not sent at all, so edytuj(c, 5, "X", null, null) sends just
            // {"tytul":"X"}. typ_powtorzenia_id goes as a JSON number and powtorzenie_konfiguracja
            // as a string.
            val (status, body) = Siec.putJson(c, "/api/wydarzenia/$id",
                jsonPayload {
                    put("tytul", tytul)
                    if (dataStart != null) put("data_start", dataStart)
                    if (godzinaStart != null) put("godzina_start", godzinaStart)
                    if (typPowtId != null) put("typ_powtorzenia_id", typPowtId)
                    if (powtKonfig != null) put("powtorzenie_konfiguracja", powtKonfig)
                }, klient)
            if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Serwer nie przyjął zmiany."))
            Wynik.Ok(true)
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    /** Pojedyncze wydarzenie (GET /api/wydarzenia/<id>). */
    suspend fun pobierzWydarzenie(c: android.content.Context?, id: Int): Wynik<Wydarzenie> = withContext(Dispatchers.IO) {
        try {
            // On a non-2xx status the message is only the code, for example "Błąd 404", and the
            // body is not read.
            val (status, body) = Siec.getJson(c, "/api/wydarzenia/$id", klient)
            if (status !in 200..299) return@withContext Wynik.Blad("Błąd $status")
            Wynik.Ok(Wydarzenie.zJson(json.parseToJsonElement(body).jsonObject))
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    // ---- Cykl życia ----

    /** Oznacz jako zrobione (POST /api/wydarzenia/<id>/ukoncz). */
    suspend fun oznaczZrobione(c: android.content.Context?, id: Int): Wynik<String> = withContext(Dispatchers.IO) {
        try {
            // An empty JSON object is posted, so the request still carries a JSON body.
            val (status, body) = Siec.postJson(c, "/api/wydarzenia/$id/ukoncz", jsonPayload { }, klient)
            // Status 423 gets its own read-only message, and other failures go through blad. On
            // success the "powrot" text is returned, or an empty string when that field is missing
            // or null.
            when (status) {
                in 200..299 -> {
                    val obj = json.parseToJsonElement(body).jsonObject
                    Wynik.Ok(obj["powrot"]?.jsonPrimitive?.contentOrNull ?: "")
                }
                423 -> Wynik.Blad("To wydarzenie jest tylko do odczytu (właściciel nie zezwolił na edycję).")
                else -> Wynik.Blad(blad(body, "Serwer nie przyjął zmiany."))
            }
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    /** Przywróć z Archiwum (POST /api/wydarzenia/<id>/przywroc). */
    suspend fun przywroc(c: android.content.Context, id: Int): Wynik<Boolean> =
        prosteAkcja(c, "/api/wydarzenia/$id/przywroc", "POST")

    /** Usuwa wydarzenie (DELETE /api/wydarzenia/<id>). */
    suspend fun usun(c: android.content.Context, id: Int): Wynik<Boolean> =
        prosteAkcja(c, "/api/wydarzenia/$id", "DELETE")

    // ---- Szczegoly ----

    /** Szczegóły wydarzenia: komentarze, kto ma dostęp i log zmian (GET /api/wydarzenia/<id>/szczegoly). */
    suspend fun pobierzSzczegoly(c: android.content.Context?, id: Int): Wynik<WydarzenieDetale> = withContext(Dispatchers.IO) {
        try {
            // The whole response object goes to WydarzenieDetale.zJson, and any failure there is
            // reported as a connection error.
            val (status, body) = Siec.getJson(c, "/api/wydarzenia/$id/szczegoly", klient)
            if (status !in 200..299) return@withContext Wynik.Blad("Błąd $status")
            Wynik.Ok(WydarzenieDetale.zJson(json.parseToJsonElement(body).jsonObject))
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    /** Dodaj komentarz (POST /api/komentarze/dodaj). */
    suspend fun dodajKomentarz(c: android.content.Context?, id: Int, tresc: String): Wynik<Boolean> = withContext(Dispatchers.IO) {
        try {
            // The comment is tied to its event through encja_typ "wydarzenie" and encja_id in the
            // body, not through the URL.
            val (status, body) = Siec.postJson(c, "/api/komentarze/dodaj",
                jsonPayload { put("tresc", tresc); put("encja_typ", "wydarzenie"); put("encja_id", id) }, klient)
            if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Serwer nie przyjął zmiany."))
            Wynik.Ok(true)
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    // ---- Udostepnij ----

    /** Komu udostępniono to wydarzenie (GET /api/wydarzenia/<id>/udostepnienia). */
    suspend fun pobierzUdostepnienia(c: android.content.Context?, id: Int): Wynik<List<UdostepnionaOsoba>> = withContext(Dispatchers.IO) {
        try {
            val (status, body) = Siec.getJson(c, "/api/wydarzenia/$id/udostepnienia", klient)
            if (status !in 200..299) return@withContext Wynik.Blad("Błąd $status")
            // A missing or non-array "udostepnienia" gives an empty list, so the caller sees
            // "shared with nobody" in both cases.
            val tablica = json.parseToJsonElement(body).jsonObject["udostepnienia"] as? JsonArray ?: JsonArray(emptyList())
            Wynik.Ok(tablica.map { UdostepnionaOsoba.zJson(it) })
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    /** Udostępnij wydarzenie współpracownikowi (POST /api/wydarzenia/<id>/udostepnij). */
    suspend fun udostepnij(c: android.content.Context?, id: Int, uzytkownikId: Int): Wynik<Boolean> = withContext(Dispatchers.IO) {
        try {
            // Sharing targets one user id per call, and the response body is only read on failure.
            val (status, body) = Siec.postJson(c, "/api/wydarzenia/$id/udostepnij",
                jsonPayload { put("uzytkownik_id", uzytkownikId) }, klient)
            if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Serwer nie przyjął udostępnienia."))
            Wynik.Ok(true)
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    /** Cofnij udostępnienie danej osobie (DELETE /api/wydarzenia/<id>/udostepnij/<uid>). */
    suspend fun cofnijUdostepnienie(c: android.content.Context, id: Int, uzytkownikId: Int): Wynik<Boolean> =
        prosteAkcja(c, "/api/wydarzenia/$id/udostepnij/$uzytkownikId", "DELETE")

    /** Zmień widoczność wydarzenia (POST /api/wydarzenia/<id>/zmien-widocznosc). */
    suspend fun zmienWidocznoscWydarzenia(c: android.content.Context?, id: Int, widocznosc: String): Wynik<Boolean> = withContext(Dispatchers.IO) {
        try {
            val (status, body) = Siec.postJson(c, "/api/wydarzenia/$id/zmien-widocznosc",
                jsonPayload { put("widocznosc", widocznosc) }, klient)
            if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Nie udało się zmienić widoczności."))
            Wynik.Ok(true)
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    // ---- Wątek komentarzy ----

    /** Wszystkie komentarze wydarzenia (GET /api/komentarze/wydarzenie/<id>). */
    suspend fun pobierzKomentarze(c: android.content.Context?, id: Int): Wynik<List<Komentarz>> = withContext(Dispatchers.IO) {
        try {
            val (status, body) = Siec.getJson(c, "/api/komentarze/wydarzenie/$id", klient)
            if (status !in 200..299) return@withContext Wynik.Blad("Błąd $status")
            // A missing "komentarze" array yields Ok(emptyList()). Each element must be an object,
            // since jsonObject throws otherwise and the whole call fails.
            val tablica = json.parseToJsonElement(body).jsonObject["komentarze"] as? JsonArray
                ?: return@withContext Wynik.Ok(emptyList())
            Wynik.Ok(tablica.map { Komentarz.zJson(it.jsonObject) })
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    // ---- SZUKAJ ----

    /** Szuka wydarzeń po „q" (GET /api/szukaj). */
    suspend fun szukaj(c: android.content.Context?, q: String): Wynik<List<Wydarzenie>> = withContext(Dispatchers.IO) {
        try {
            // URLEncoder uses form encoding, so a space becomes "+" and non-ASCII letters become
            // UTF-8 percent escapes. For q = "a b" the request path is /api/szukaj?q=a+b.
            val encoded = java.net.URLEncoder.encode(q, "UTF-8")
            val (status, body) = Siec.getJson(c, "/api/szukaj?q=$encoded", klient)
            if (status !in 200..299) return@withContext Wynik.Blad("Błąd $status")
            // A missing "wydarzenia" key yields an empty result rather than an error.
            val tablica = json.parseToJsonElement(body).jsonObject["wydarzenia"] as? JsonArray
                ?: return@withContext Wynik.Ok(emptyList())
            Wynik.Ok(tablica.map { Wydarzenie.zJson(it) })
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    // ---- Statystyki ----

    suspend fun pobierzStatystyki(c: android.content.Context?): Wynik<Statystyki> = withContext(Dispatchers.IO) {
        try {
            val (status, body) = Siec.getJson(c, "/api/statystyki", klient)
            if (status !in 200..299) return@withContext Wynik.Blad("Błąd $status")
            // The whole response object goes to Statystyki.zJson.
            Wynik.Ok(Statystyki.zJson(json.parseToJsonElement(body).jsonObject))
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    // ---- Link udostępniania ----

    suspend fun pobierzLink(c: android.content.Context?, id: Int): Wynik<String> = withContext(Dispatchers.IO) {
        try {
            // This reads the existing link with GET on the path utworzLink posts to. It returns ""
            // when "link" is absent or null, so "no link" and an empty link look the same.
            val (status, body) = Siec.getJson(c, "/api/wydarzenia/$id/udostepnij-link", okHttp = klient)
            if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Błąd $status"))
            Wynik.Ok(json.parseToJsonElement(body).jsonObject["link"]?.jsonPrimitive?.contentOrNull ?: "")
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    /**
     * Creates a link with POST on the same path pobierzLink reads. The empty JSON body still makes
     * it a JSON request, and the new link is read from "link" or falls back to "".
     */
    suspend fun utworzLink(c: android.content.Context?, id: Int): Wynik<String> = withContext(Dispatchers.IO) {
        try {
            val (status, body) = Siec.postJson(c, "/api/wydarzenia/$id/udostepnij-link", jsonPayload { }, okHttp = klient)
            if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Błąd $status"))
            Wynik.Ok(json.parseToJsonElement(body).jsonObject["link"]?.jsonPrimitive?.contentOrNull ?: "")
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    /**
     * Removal uses a different path, /link rather than /udostepnij-link, and goes through
     * prosteAkcja.
     */
    suspend fun usunLink(c: android.content.Context, id: Int): Wynik<Boolean> =
        prosteAkcja(c, "/api/wydarzenia/$id/link", "DELETE")

    // ---- Ustawienia ----

    /** Ustawienia użytkownika zapisane na serwerze (GET /api/ustawienia-uzytkownika). */
    suspend fun pobierzUstawieniaUzytkownika(c: android.content.Context?): Wynik<Map<String, String>> =
        withContext(Dispatchers.IO) {
            try {
                val (status, body) = Siec.getJson(c, "/api/ustawienia-uzytkownika", klient)
                if (status !in 200..299) return@withContext Wynik.Blad("Błąd $status")
                val obj = json.parseToJsonElement(body).jsonObject
                // Every top-level value must be a JSON primitive: numbers and booleans become
                // their text, null becomes "", and a nested object or array throws and is reported
                // as a connection error. For example, {"a":1,"b":null} gives a→"1", b→"".
                Wynik.Ok(obj.mapValues { it.value.jsonPrimitive.contentOrNull ?: "" })
            } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
        }

    /**
     * Stores one key/value pair on the server, with both sent as JSON strings.
     */
    suspend fun zapiszUstawienieSerwer(c: android.content.Context?, klucz: String, wartosc: String): Wynik<Boolean> =
        withContext(Dispatchers.IO) {
            try {
                val (status, body) = Siec.postJson(c, "/api/ustawienia-uzytkownika/zapisz",
                    jsonPayload { put("klucz", klucz); put("wartosc", wartosc) }, klient)
                if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Błąd $status"))
                Wynik.Ok(true)
            } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
        }

    /** GET /api/interwaly — lista interwałów. */
    suspend fun pobierzInterwaly(c: android.content.Context?): Wynik<List<Int>> = withContext(Dispatchers.IO) {
        try {
            val (status, body) = Siec.getJson(c, "/api/interwaly", klient)
            if (status !in 200..299) return@withContext Wynik.Blad("Błąd $status")
            val tablica = json.parseToJsonElement(body).jsonObject["interwaly"] as? JsonArray
                ?: return@withContext Wynik.Blad("Nieprawidłowa odpowiedź")
            // Each element must be an integer. A string or fractional value throws inside map, and
            // the whole call fails.
            Wynik.Ok(tablica.map { it.jsonPrimitive.int })
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    // ---- Edytor regularności ----

    suspend fun ustawTermin(c: android.content.Context?, id: Int, data: String, godzina: String?): Wynik<Boolean> =
        withContext(Dispatchers.IO) {
            try {
                val (status, body) = Siec.postJson(c, "/api/wydarzenia/$id/ustaw-termin",
                    jsonPayload {
                        put("data", data)
                        if (godzina != null) put("godzina", godzina)
                        // czy_caly_dzien follows from godzina. With a time the body holds data,
                        // godzina and czy_caly_dzien false; with godzina null the time is left out
                        // and czy_caly_dzien is true.
                        put("czy_caly_dzien", godzina == null)
                    }, klient)
                if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Błąd $status"))
                Wynik.Ok(true)
            } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
        }

    /**
     * The three ustawCykl methods share one endpoint and differ by "tryb". "jednorazowy" sends
     * nothing else, "regularny" adds cel_jednostka and cel_liczba, and "nieregularny" adds a list
     * of dates.
     */
    suspend fun ustawCyklJednorazowy(c: android.content.Context?, id: Int): Wynik<Boolean> =
        withContext(Dispatchers.IO) {
            try {
                val (status, body) = Siec.postJson(c, "/api/wydarzenia/$id/ustaw-cykl",
                    jsonPayload { put("tryb", "jednorazowy") }, klient)
                if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Błąd $status"))
                Wynik.Ok(true)
            } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
        }

    /**
     * jednostka goes as a string and liczba as a number, and neither is checked here before
     * sending.
     */
    suspend fun ustawCyklRegularny(c: android.content.Context?, id: Int, jednostka: String, liczba: Int): Wynik<Boolean> =
        withContext(Dispatchers.IO) {
            try {
                val (status, body) = Siec.postJson(c, "/api/wydarzenia/$id/ustaw-cykl",
                    jsonPayload {
                        put("tryb", "regularny")
                        put("cel_jednostka", jednostka)
                        put("cel_liczba", liczba)
                    }, klient)
                if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Błąd $status"))
                Wynik.Ok(true)
            } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
        }

    /**
     * Each pair becomes one object in nieregularne_daty, in list order: ("d", null) gives
     * {"data":"d"} and ("d", "t") gives {"data":"d","czas":"t"}. An empty list sends an empty
     * array.
     */
    suspend fun ustawCyklNieregularny(c: android.content.Context?, id: Int, daty: List<Pair<String, String?>>): Wynik<Boolean> =
        withContext(Dispatchers.IO) {
            try {
                val datyJson = buildJsonArray {
                    for ((dataStr, czasStr) in daty) {
                        addJsonObject {
                            put("data", dataStr)
                            if (czasStr != null) put("czas", czasStr)
                        }
                    }
                }
                val (status, body) = Siec.postJson(c, "/api/wydarzenia/$id/ustaw-cykl",
                    jsonPayload {
                        put("tryb", "nieregularny")
                        put("nieregularne_daty", datyJson)
                    }, klient)
                if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Błąd $status"))
                Wynik.Ok(true)
            } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
        }

    /**
     * This is a relative reminder: tryb is passed through from the caller together with a minute
     * count. dodajPrzypomnienieAbsolutne posts to the same path with tryb fixed to "absolutne" and
     * a date and time instead of minutes.
     */
    suspend fun dodajPrzypomnienieDodatkowe(c: android.content.Context?, id: Int, tryb: String, minuty: Int): Wynik<Boolean> =
        withContext(Dispatchers.IO) {
            try {
                val (status, body) = Siec.postJson(c, "/api/wydarzenia/$id/przypomnienia-dodatkowe",
                    jsonPayload { put("tryb", tryb); put("minuty", minuty) }, klient)
                if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Błąd $status"))
                Wynik.Ok(true)
            } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
        }

    /**
     * Both date and time are required here, unlike ustawTermin, where the time may be null.
     */
    suspend fun dodajPrzypomnienieAbsolutne(c: android.content.Context?, id: Int, data: String, godzina: String): Wynik<Boolean> =
        withContext(Dispatchers.IO) {
            try {
                val (status, body) = Siec.postJson(c, "/api/wydarzenia/$id/przypomnienia-dodatkowe",
                    jsonPayload {
                        put("tryb", "absolutne")
                        put("data", data)
                        put("godzina", godzina)
                    }, klient)
                if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Błąd $status"))
                Wynik.Ok(true)
            } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
        }

    /**
     * Deletes one reminder, addressed by both the event id and the reminder id.
     */
    suspend fun usunPrzypomnienieDodatkowe(c: android.content.Context, idWyd: Int, idPrz: Int): Wynik<Boolean> =
        prosteAkcja(c, "/api/wydarzenia/$idWyd/przypomnienia-dodatkowe/$idPrz", "DELETE")

    // ---- Import ICS ----

    suspend fun importIcs(c: android.content.Context?, tresc: String): Wynik<Int> = withContext(Dispatchers.IO) {
        try {
            val (status, body) = Siec.postJson(c, "/api/import-ics",
                jsonPayload { put("tresc", tresc) }, klient)
            if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Błąd $status"))
            // The count comes from "ile", and a missing key gives 0, which looks the same as an
            // import that added nothing. A null or non-numeric value throws and becomes a
            // connection error.
            Wynik.Ok(json.parseToJsonElement(body).jsonObject["ile"]?.jsonPrimitive?.int ?: 0)
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    // ---- Zgłoś błąd / Napisz do autora ----

    suspend fun utworzZgloszenie(c: android.content.Context?, tytul: String, typ: String, tresc: String): Wynik<Int> =
        withContext(Dispatchers.IO) {
            try {
                val (status, body) = Siec.postJson(c, "/api/zgloszenia",
                    jsonPayload { put("tytul", tytul); put("typ", typ); put("tresc", tresc) }, klient)
                if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Błąd $status"))
                // Returns the created id from "bug_id", or 0 when that key is absent.
                Wynik.Ok(json.parseToJsonElement(body).jsonObject["bug_id"]?.jsonPrimitive?.int ?: 0)
            } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
        }

    /**
     * jako_ai is always sent, and it is false by default.
     */
    suspend fun dodajWpisZgloszenia(c: android.content.Context?, idZgl: Int, tresc: String, jakoAi: Boolean = false): Wynik<Boolean> =
        withContext(Dispatchers.IO) {
            try {
                val (status, body) = Siec.postJson(c, "/api/zgloszenia/$idZgl/wpisy",
                    jsonPayload { put("tresc", tresc); put("jako_ai", jakoAi) }, klient)
                if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Błąd $status"))
                Wynik.Ok(true)
            } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
        }

    /**
     * The parameter named status is the new report status, so the HTTP code is destructured as
     * code to keep the two apart.
     */
    suspend fun zmienStatusZgloszenia(c: android.content.Context?, idZgl: Int, status: String): Wynik<Boolean> =
        withContext(Dispatchers.IO) {
            try {
                val (code, body) = Siec.postJson(c, "/api/zgloszenia/$idZgl/status",
                    jsonPayload { put("status", status) }, klient)
                if (code !in 200..299) return@withContext Wynik.Blad(blad(body, "Błąd $code"))
                Wynik.Ok(true)
            } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
        }

    /**
     * Multipart calls bypass Siec's JSON helpers. They set the Cookie header from Siec.cookiesFor
     * themselves and hand the response to Siec.zapiszCiasteczka. The file goes in part "file" as
     * application/octet-stream, whatever its name.
     */
    suspend fun uploadZalacznik(c: android.content.Context?, id: Int, bytes: ByteArray, filename: String): Wynik<Boolean> =
        withContext(Dispatchers.IO) {
            try {
                val req = okhttp3.Request.Builder().url(Konfig.serwisUrl + "/api/wydarzenia/$id/zalaczniki")
                    .addHeader("Cookie", Siec.cookiesFor(c))
                    .post(okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                        .addFormDataPart("file", filename, bytes.toRequestBody("application/octet-stream".toMediaTypeOrNull()))
                        .build()).build()
                klient.newCall(req).execute().use { r ->
                    val body = r.body?.string() ?: ""
                    // The body is read before cookies are saved and before the code check. A blank
                    // body becomes null, so blad goes straight to the message with the HTTP code.
                    Siec.zapiszCiasteczka(c, r)
                    if (r.code in 200..299) Wynik.Ok(true)
                    else Wynik.Blad(blad(body.ifBlank { null }, "Nie udało się dodać załącznika (HTTP ${r.code})."))
                }
            } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
        }

    /** Wysyła komentarz głosowy (audio/ogg) jako multipart. */
    suspend fun uploadKomentarzGlosowy(c: android.content.Context?, id: Int, bytes: ByteArray, filename: String): Wynik<Boolean> =
        withContext(Dispatchers.IO) {
            try {
                // This follows the same upload pattern as uploadZalacznik, but the part is typed
                // audio/ogg, an extra form field jako_glos=1 is added, and the request goes to the
                // comment-attachments path.
                val builder = okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                    .addFormDataPart("file", filename, bytes.toRequestBody("audio/ogg".toMediaTypeOrNull()))
                    .addFormDataPart("jako_glos", "1")
                val req = okhttp3.Request.Builder().url(Konfig.serwisUrl + "/api/wydarzenia/$id/komentarze-zalaczniki")
                    .addHeader("Cookie", Siec.cookiesFor(c))
                    .post(builder.build()).build()
                klient.newCall(req).execute().use { r ->
                    val body = r.body?.string() ?: ""
                    Siec.zapiszCiasteczka(c, r)
                    if (r.code in 200..299) Wynik.Ok(true)
                    else Wynik.Blad(blad(body.ifBlank { null }, "Nie udało się wysłać komentarza głosowego (HTTP ${r.code})."))
                }
            } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
        }

    /**
     * Returns the raw bytes of an attachment with nothing parsed. use still closes the response on
     * the early return from inside its block.
     */
    suspend fun pobierzZalacznikBytes(c: android.content.Context?, zalacznikId: Int): Wynik<ByteArray> =
        withContext(Dispatchers.IO) {
            try {
                val req = okhttp3.Request.Builder().url(Konfig.serwisUrl + "/api/zalaczniki/$zalacznikId/dane")
                    .addHeader("Cookie", Siec.cookiesFor(c))
                    .get().build()
                klient.newCall(req).execute().use { r ->
                    Siec.zapiszCiasteczka(c, r)
                    if (r.code !in 200..299) return@withContext Wynik.Blad("Błąd ${r.code}")
                    // A missing body gives an empty array rather than an error.
                    Wynik.Ok(r.body?.bytes() ?: ByteArray(0))
                }
            } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
        }

    // ---- Czat ----

    /** Ustawia przypomnienie o wybranej wiadomości za podaną liczbę minut. Zwraca odbiorcę
     *  do komunikatu „przypomniano <imię>". */
    suspend fun przypomnijChatWiadomosc(c: android.content.Context?, wiadomoscId: Int, minuty: Int): Wynik<String> =
        withContext(Dispatchers.IO) {
            try {
                val (status, body) = Siec.postJson(c, "/api/v1/chat/wiadomosc/$wiadomoscId/przypomnij",
                    jsonPayload { put("minuty", minuty) }, klient)
                if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Błąd $status"))
                val o = json.parseToJsonElement(body).jsonObject
                // Returns the "odbiorca" name, or "" when that field is absent or null.
                Wynik.Ok(o["odbiorca"]?.jsonPrimitive?.contentOrNull ?: "")
            } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
        }

    /** RequestBody z załącznika czatu; pusty MIME → application/octet-stream. */
    internal fun ChatUpload.toRequestBody(c: android.content.Context): RequestBody {
        // toMediaType throws on a malformed type string, so a non-blank but invalid mime fails
        // here rather than falling back to application/octet-stream.
        val mediaType = (if (mime.isBlank()) "application/octet-stream" else mime).toMediaType()
        // Treść płynie strumieniem z Uri załącznika.
        return ChatUploadRequestBody(mediaType, c, this)
    }

    /** Otwiera prywatny czat z użytkownikiem. */
    suspend fun utworzChatPrywatny(c: android.content.Context?, userId: Int): Wynik<ChatRoom> = withContext(Dispatchers.IO) {
        try {
            val (status, body) = Siec.getJson(c, "/api/v1/chat/prywatne/$userId", klient)
            if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Błąd $status"))
            // A private chat is fetched with GET. Because "czat" is cast with as?, a missing or
            // non-object value reaches Dto.chatRoom as null.
            Wynik.Ok(Dto.chatRoom(json.parseToJsonElement(body).jsonObject["czat"] as? JsonObject))
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    /** Dodaje (lub zdejmuje, jeśli już jest) emoji pod wiadomością. Zwraca zaktualizowaną wiadomość. */
    suspend fun przelaczChatReakcje(c: android.content.Context?, wiadomoscId: Int, emoji: String): Wynik<ChatMessage> = withContext(Dispatchers.IO) {
        try {
            val (status, body) = Siec.postJson(c, "/api/v1/chat/wiadomosc/$wiadomoscId/reakcje",
                jsonPayload { put("emoji", emoji) }, klient)
            if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Błąd $status"))
            // The updated message is read from "wiadomosc", and a missing or non-object value is
            // passed to Dto.chatMessage as null.
            Wynik.Ok(Dto.chatMessage(json.parseToJsonElement(body).jsonObject["wiadomosc"] as? JsonObject))
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    /** Zapisuje na serwerze użycie danego emoji. Zwraca aktualną listę ostatnio używanych emoji. */
    suspend fun zarejestrujEmojiUzycie(c: android.content.Context?, emoji: String): Wynik<List<String>> = withContext(Dispatchers.IO) {
        try {
            val (status, body) = Siec.postJson(c, "/api/ustawienia-uzytkownika/emoji-uzycie",
                jsonPayload { put("emoji", emoji) }, klient)
            if (status !in 200..299) return@withContext Wynik.Blad(blad(body, "Błąd $status"))
            val tablica = json.parseToJsonElement(body).jsonObject["emoji"] as? JsonArray
                ?: return@withContext Wynik.Blad("Nieprawidłowa odpowiedź")
            // The list is taken as the server returns it, in its order. An element that is an
            // object or array throws in jsonPrimitive and fails the whole call.
            Wynik.Ok(tablica.map { it.jsonPrimitive.content })
        } catch (e: Exception) { Wynik.Blad("Błąd połączenia: ${e.message}") }
    }

    /** Ciało JSON budowane jak buildJsonObject. */
    private fun jsonPayload(b: kotlinx.serialization.json.JsonObjectBuilder.() -> Unit): JsonObject =
        kotlinx.serialization.json.buildJsonObject(b)

    /** Komunikat z pola "blad" odpowiedzi, a bez niego tekst domyślny. */
    private fun blad(body: String?, domyslny: String): String = try {
        // A null body is parsed as "", which throws and returns the default, and HTML or other
        // non-object bodies end the same way. For example, {"blad":"x"} gives "x", while
        // {"ok":false} gives domyslny.
        json.parseToJsonElement(body ?: "").jsonObject["blad"]?.jsonPrimitive?.contentOrNull ?: domyslny
    } catch (e: Exception) { domyslny }
}
