/*
 * Renders a planner grid in a RecyclerView in which each item is one horizontal row built in code.
 * Each row is a fixed-width label cell followed by one fixed-width cell per day column. The caller
 * builds the Row list (day header, untimed events, night/evening groups, single hours) and passes
 * it to submit, which replaces everything and redraws. Every bind rebuilds the row's children from
 * scratch, so holders keep no state between positions. User actions leave the adapter only through
 * the three callback properties: tapping an event, confirming the quick-add dialog on an empty
 * hour cell, and tapping a group row.
 */
package pl.teldetix.app

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

/**
 * Siatka planera: pierwsza kolumna to etykieta wiersza (godzina / grupa), dalej po jednej komórce
 * na każdy dzień z `columns`. Widoki wierszy budowane są w kodzie, bez layoutu XML.
 */
class PlannerAdapter : RecyclerView.Adapter<PlannerAdapter.VH>() {

    /** data w formacie yyyy-MM-dd, label w formacie dd.MM. */
    data class DayColumn(val data: String, val label: String)

    /**
     * Cells are laid out from each row's own columns, so rows form a straight grid only if they
     * all carry the same columns in the same order.
     */
    sealed class Row {
        abstract val columns: List<DayColumn>

        /**
         * The header starts with an empty label cell so that the day labels sit above the day
         * cells of the rows below.
         */
        data class Header(override val columns: List<DayColumn>) : Row()
        /** Wydarzenia bez godziny, klucz to data dnia. */
        data class Floating(
            override val columns: List<DayColumn>,
            val wydarzenia: Map<String, List<Wydarzenie>>
        ) : Row()
        /** Nagłówek grupy "noc" albo "wieczor"; wydarzenia ze wszystkich jej godzin. */
        data class Group(
            override val columns: List<DayColumn>,
            val grupa: String,
            val zwinieta: Boolean,
            val wydarzenia: Map<String, List<Wydarzenie>>
        ) : Row()
        /** Jedna godzina "HH". */
        data class Hour(
            override val columns: List<DayColumn>,
            val godzina: String,
            val wydarzenia: Map<String, List<Wydarzenie>>
        ) : Row()
    }

    /**
     * Invoked with the tapped event from an event view in any row type; while null, taps on events
     * do nothing.
     */
    var onClick: ((Wydarzenie) -> Unit)? = null
    /**
     * Receives the column's data string, the hour string exactly as held by the Hour row, and a
     * title that has been trimmed and is non-empty.
     */
    var onQuickAdd: ((data: String, godzina: String, tytul: String) -> Unit)? = null
    /**
     * Receives Row.Group.grupa. The adapter never flips zwinieta itself, so the change only shows
     * after the caller submits new rows.
     */
    var onToggleGroup: ((grupa: String) -> Unit)? = null

    private var rows: List<Row> = emptyList()

    /**
     * Replaces the whole list and redraws every item with no diffing, so each visible row is
     * rebuilt on every submit.
     */
    fun submit(rows: List<Row>) {
        this.rows = rows
        notifyDataSetChanged()
    }

    /**
     * Holds only the row container; all cells are children added in onBindViewHolder, which is why
     * one view type serves all Row variants.
     */
    class VH(val wiersz: LinearLayout) : RecyclerView.ViewHolder(wiersz)

    override fun getItemCount() = rows.size

    /**
     * Width wraps content, so a row is 64 + 120 × n dp wide; for example, 7 day columns give 64 +
     * 840 = 904 dp.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val wiersz = LinearLayout(parent.context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return VH(wiersz)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val wiersz = holder.wiersz
        val ctx = wiersz.context
        // Holdery są używane ponownie, więc wiersz budujemy od zera i zerujemy stary listener.
        wiersz.removeAllViews()
        wiersz.setOnClickListener(null)
        wiersz.isClickable = false
        // This is the default background for the untimed and hour rows; the header and group
        // branches set their own background afterwards.
        wiersz.setBackgroundColor(Color.parseColor("#0f172a"))

        when (val row = rows[position]) {
            is Row.Header -> {
                wiersz.setBackgroundColor(Color.parseColor("#1e293b"))
                wiersz.addView(etykieta(ctx, ""))
                for (kol in row.columns) {
                    wiersz.addView(TextView(ctx).apply {
                        text = kol.label
                        gravity = Gravity.CENTER
                        typeface = Typeface.DEFAULT_BOLD
                        setTextColor(Color.parseColor("#e2e8f0"))
                        setPadding(0, dp(ctx, 8), 0, dp(ctx, 8))
                        layoutParams = LinearLayout.LayoutParams(dp(ctx, SZER_KOLUMNY), ViewGroup.LayoutParams.WRAP_CONTENT)
                    })
                }
            }
            is Row.Floating -> {
                wiersz.addView(etykieta(ctx, "bez godz."))
                for (kol in row.columns) {
                    // Untimed cells pass true, so each event shows its start time in front of the
                    // title when it has one.
                    wiersz.addView(komorka(ctx, row.wydarzenia[kol.data].orEmpty(), true))
                }
            }
            is Row.Group -> {
                // Any grupa other than "noc" gets the evening label.
                val nazwa = if (row.grupa == "noc") "🌙 Noc" else "🌆 Wieczór"
                wiersz.setBackgroundColor(Color.parseColor("#1e293b"))
                // The arrow reflects zwinieta: ▸ when collapsed and ▾ when expanded.
                wiersz.addView(etykieta(ctx, nazwa + if (row.zwinieta) " ▸" else " ▾"))
                for (kol in row.columns) {
                    // Rozwinięta grupa pokazuje wydarzenia w wierszach godzin, więc tu ich nie dublujemy.
                    val lista = if (row.zwinieta) row.wydarzenia[kol.data].orEmpty() else emptyList()
                    wiersz.addView(komorka(ctx, lista, true))
                }
                // The whole row is the toggle target. Event views inside it have their own click
                // listeners, so a tap on an event opens the event instead of toggling the group.
                wiersz.setOnClickListener { onToggleGroup?.invoke(row.grupa) }
            }
            is Row.Hour -> {
                // An hour such as "08" is labelled "08:00".
                wiersz.addView(etykieta(ctx, "${row.godzina}:00"))
                for (kol in row.columns) {
                    val lista = row.wydarzenia[kol.data].orEmpty()
                    // Hour cells pass false, because the row label already gives the hour.
                    val k = komorka(ctx, lista, false)
                    // Klik w pustą komórkę = szybkie dodanie; klik w wydarzenie otwiera szczegóły.
                    if (lista.isEmpty()) k.setOnClickListener { pokazSzybkieDodanie(ctx, kol, row.godzina) }
                    wiersz.addView(k)
                }
            }
        }
    }

    /**
     * The fixed SZER_ETYKIETY width keeps the first column aligned across all row types.
     */
    private fun etykieta(ctx: Context, tekst: String) = TextView(ctx).apply {
        text = tekst
        textSize = 11f
        setTextColor(Color.parseColor("#94a3b8"))
        setPadding(dp(ctx, 4), dp(ctx, 6), dp(ctx, 4), dp(ctx, 6))
        layoutParams = LinearLayout.LayoutParams(dp(ctx, SZER_ETYKIETY), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * MATCH_PARENT height inside a WRAP_CONTENT horizontal LinearLayout makes every cell in a row
     * as tall as the tallest one, never under 40 dp. Events are stacked vertically in the order of
     * the list.
     */
    private fun komorka(ctx: Context, lista: List<Wydarzenie>, zGodzina: Boolean): LinearLayout {
        val k = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            minimumHeight = dp(ctx, 40)
            setPadding(dp(ctx, 2), dp(ctx, 2), dp(ctx, 2), dp(ctx, 2))
            background = GradientDrawable().apply {
                setColor(Color.TRANSPARENT)
                setStroke(1, Color.parseColor("#1e293b"))
            }
            layoutParams = LinearLayout.LayoutParams(dp(ctx, SZER_KOLUMNY), ViewGroup.LayoutParams.MATCH_PARENT)
        }
        for (w in lista) k.addView(widokWydarzenia(ctx, w, zGodzina))
        return k
    }

    private fun widokWydarzenia(ctx: Context, w: Wydarzenie, zGodzina: Boolean) = TextView(ctx).apply {
        // With zGodzina set, a start of "09:30:00" becomes the prefix "09:30 " before the title; a
        // null start adds nothing.
        val godz = if (zGodzina) w.godzinaStart?.take(5)?.let { "$it " } ?: "" else ""
        text = "${IkonyWidocznosci.dlaWidocznosci(ctx, w.widocznosc)} $godz${w.tytul}"
        textSize = 12f
        maxLines = 2
        ellipsize = TextUtils.TruncateAt.END
        // Events with status "zrobione" get the muted text colour; any other status uses the
        // normal colour.
        setTextColor(Color.parseColor(if (w.status == "zrobione") "#94a3b8" else "#e2e8f0"))
        setPadding(dp(ctx, 4), dp(ctx, 2), dp(ctx, 4), dp(ctx, 2))
        // Obramowanie w kolorze priorytetu (albo kategorii); błędny kolor -> szary.
        val obrys = try {
            // A non-null priority colour wins even when it fails to parse; in that case the
            // category colour is not tried and the default is used.
            Color.parseColor(w.priorytetKolor ?: w.kategoriaKolor ?: "#334155")
        } catch (e: Exception) {
            Color.parseColor("#334155")
        }
        background = GradientDrawable().apply {
            setColor(Color.parseColor("#1e293b"))
            cornerRadius = dp(ctx, 4).toFloat()
            setStroke(dp(ctx, 1), obrys)
        }
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { bottomMargin = dp(ctx, 2) }
        // Each event view handles its own tap, so one cell can hold several independently
        // clickable events.
        setOnClickListener { onClick?.invoke(w) }
    }

    /**
     * A new dialog is built on every tap of an empty hour cell; its title joins the column label
     * and the hour, as in "… 08:00".
     */
    private fun pokazSzybkieDodanie(ctx: Context, kol: DayColumn, godzina: String) {
        val pole = EditText(ctx).apply {
            hint = "Tytuł"
            setSingleLine()
        }
        val ramka = LinearLayout(ctx).apply {
            setPadding(dp(ctx, 20), dp(ctx, 8), dp(ctx, 20), 0)
            addView(pole, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        AlertDialog.Builder(ctx)
            .setTitle("Nowe wydarzenie ${kol.label} $godzina:00")
            .setView(ramka)
            .setPositiveButton("Dodaj") { _, _ ->
                val tytul = pole.text.toString().trim()
                // A blank or whitespace-only title only shows a toast; the dialog still closes,
                // because AlertDialog buttons dismiss it by default.
                if (tytul.isEmpty()) {
                    Toast.makeText(ctx, "Wpisz tytuł", Toast.LENGTH_SHORT).show()
                } else {
                    onQuickAdd?.invoke(kol.data, godzina, tytul)
                }
            }
            .setNegativeButton("Anuluj", null)
            .show()
    }

    /**
     * Converts dp to pixels by the display density and truncates the result; 120 dp at density
     * 2.75 gives 330 px, and at 1.5 gives 180 px.
     */
    private fun dp(ctx: Context, v: Int) = (v * ctx.resources.displayMetrics.density).toInt()

    companion object {
        private const val SZER_ETYKIETY = 64
        private const val SZER_KOLUMNY = 120
    }
}
