/*
 * Shows events in a list that can mix bold section headers with event rows, using the ListItem
 * sealed class to tell them apart. ustawDane wraps plain events with no headers,
 * ustawDaneZNaglowkami takes a ready mixed list, and appendDane adds events after whatever is
 * already there. Each of these replaces the list and redraws every row. getItemViewType,
 * onCreateViewHolder and onBindViewHolder must agree on the two type codes. Tapping an event row
 * passes its Wydarzenie to onClick; headers take no clicks.
 */
package pl.teldetix.app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import pl.teldetix.app.databinding.ItemWydarzenieBinding

class AdapterWydarzen : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    sealed class ListItem {
        data class Naglowek(val label: String) : ListItem()
        data class Pozycja(val w: Wydarzenie)  : ListItem()
    }

    companion object {
        private const val VH_POZYCJA   = 0
        private const val VH_NAGLOWEK  = 1
    }

    /**
     * Private, so rows change only through the three setters, each of which notifies the adapter.
     */
    private var dane: List<ListItem> = emptyList()
    var onClick: ((Wydarzenie) -> Unit)? = null
    var maAktywneRelacje: Boolean = false

    fun ustawDane(nowe: List<Wydarzenie>) {
        dane = nowe.map { ListItem.Pozycja(it) }
        notifyDataSetChanged()
    }

    fun ustawDaneZNaglowkami(nowe: List<ListItem>) {
        dane = nowe
        notifyDataSetChanged()
    }

    fun appendDane(nowe: List<Wydarzenie>) {
        // Builds a new list by concatenation, so existing headers and rows stay ahead of the
        // appended events.
        dane = dane + nowe.map { ListItem.Pozycja(it) }
        notifyDataSetChanged()
    }

    class NaglowekVH(val tv: TextView) : RecyclerView.ViewHolder(tv)

    class VH(val b: ItemWydarzenieBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(w: Wydarzenie, maRelacje: Boolean = false) {
            b.tytul.text = IkonyWidocznosci.dlaWidocznosci(
                b.root.context, w.widocznosc) + " " + w.tytul
            // Przypomnienia
            if (w.przypomnieniaAktywne > 0 && !w.przypomnieniaAktywneLabel.isNullOrBlank()) {
                // Reached only with a positive count and a non-blank label; a count with an empty
                // label hides the badge.
                b.badgePrzypomnienia.text = "🔔 " + w.przypomnieniaAktywneLabel
                b.badgePrzypomnienia.visibility = View.VISIBLE
            } else {
                b.badgePrzypomnienia.visibility = View.GONE
            }
            // bezTerminu wins over any date, and an event with neither shows an empty line.
            b.opis.text = when {
                w.bezTerminu -> "bez terminu"
                w.dataStart != null -> {
                    // Keeps the first five characters, so "14:30:00" appears as " o 14:30" after
                    // the date; a null time adds nothing.
                    val godz = w.godzinaStart?.take(5)?.let { " o $it" } ?: ""
                    "${w.dataStart}$godz"
                }
                else -> ""
            }
            // Priorytet
            if (!w.priorytetNazwa.isNullOrEmpty()) {
                b.priorytet.text = w.priorytetNazwa
                b.priorytet.visibility = View.VISIBLE
                // A reused view starts from the layout's plain colors, which stay when the hex is
                // missing or malformed.
                b.priorytet.setBackgroundColor(android.graphics.Color.TRANSPARENT); b.priorytet.setTextColor(android.graphics.Color.parseColor("#94a3b8"))
                // Both colors share one try, so if the tinted background fails to parse, the text
                // color keeps its default too. For example, a hex "#12" becomes "#1240", which
                // parseColor rejects.
                w.priorytetKolor?.let { hex ->
                    try {
                        b.priorytet.setBackgroundColor(android.graphics.Color.parseColor("${hex}40"))
                        b.priorytet.setTextColor(android.graphics.Color.parseColor(hex))
                    } catch (e: Exception) {}
                }
            } else {
                b.priorytet.visibility = View.GONE
            }
            // Kategoria
            if (!w.kategoriaNazwa.isNullOrEmpty()) {
                b.kategoria.text = w.kategoriaNazwa
                b.kategoria.visibility = View.VISIBLE
                b.kategoria.setBackgroundColor(android.graphics.Color.TRANSPARENT); b.kategoria.setTextColor(android.graphics.Color.parseColor("#94a3b8"))
                // Same coloring rule as the priority badge, with the same fallback when the hex
                // does not parse.
                w.kategoriaKolor?.let { hex ->
                    try {
                        b.kategoria.setBackgroundColor(android.graphics.Color.parseColor("${hex}40"))
                        b.kategoria.setTextColor(android.graphics.Color.parseColor(hex))
                    } catch (e: Exception) {}
                }
            } else {
                b.kategoria.visibility = View.GONE
            }
            // Badge widoczności ukryty — widoczność pokazana jako ikona przy tytule
            b.badgeWidocznosc.visibility = View.GONE
            // Badge współdzielenia — ukryty
            b.badgeWspolne.visibility = View.GONE
            // Badge autora
            if (!w.autorLogin.isNullOrEmpty()) {
                b.badgeAutor.text = "od ${w.autorLogin}"
                b.badgeAutor.visibility = View.VISIBLE
            } else {
                b.badgeAutor.visibility = View.GONE
            }
            // Wykonane
            b.badgeZrobione.visibility = if (w.status == "zrobione") View.VISIBLE else View.GONE
        }
    }

    override fun getItemCount() = dane.size

    /**
     * Headers and events get separate codes so RecyclerView reuses each view kind only for rows of
     * the same kind.
     */
    override fun getItemViewType(position: Int) = when (dane[position]) {
        is ListItem.Naglowek -> VH_NAGLOWEK
        is ListItem.Pozycja  -> VH_POZYCJA
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VH_NAGLOWEK) {
            // Header padding is in dp: at density 2.0 that is 24 px on the sides, 28 px on top and
            // 12 px below.
            val pad = (12 * parent.context.resources.displayMetrics.density).toInt()
            val padT = (14 * parent.context.resources.displayMetrics.density).toInt()
            val tv = TextView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setPadding(pad, padT, pad, pad / 2)
                setTextColor(android.graphics.Color.parseColor("#64748b"))
                textSize = 11f
                typeface = android.graphics.Typeface.DEFAULT_BOLD
                setBackgroundColor(android.graphics.Color.parseColor("#0f172a"))
            }
            NaglowekVH(tv)
        } else {
            val b = ItemWydarzenieBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            VH(b)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header labels are uppercased only for display. The casts hold because onCreateViewHolder
        // built each holder from this same item's type code.
        when (val item = dane[position]) {
            is ListItem.Naglowek -> (holder as NaglowekVH).tv.text = item.label.uppercase()
            is ListItem.Pozycja  -> {
                val vh = holder as VH
                vh.bind(item.w, maAktywneRelacje)
                // Set on each bind so a recycled view reports the event it now shows, not an
                // earlier one.
                vh.itemView.setOnClickListener { onClick?.invoke(item.w) }
            }
        }
    }
}
