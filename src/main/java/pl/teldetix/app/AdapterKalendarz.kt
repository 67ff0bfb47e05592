/*
 * Draws a calendar grid where each KalendarzCell is a day tile with its number, a background set
 * by today or selected state, and up to three event dots. ustawDane replaces all cells and redraws
 * them. wybranyDzien is only read while binding, so a change to it shows after the next bind. Only
 * cells with a positive day number forward clicks to onClick.
 */
package pl.teldetix.app

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pl.teldetix.app.databinding.ItemKalendarzDzienBinding

class AdapterKalendarz : RecyclerView.Adapter<AdapterKalendarz.VH>() {

    var komorki: List<KalendarzCell> = emptyList()
    /**
     * Compared for equality with each cell's data; assigning it does not notify the adapter.
     */
    var wybranyDzien: String? = null
    var onClick: ((KalendarzCell) -> Unit)? = null

    fun ustawDane(nowe: List<KalendarzCell>) {
        komorki = nowe
        notifyDataSetChanged()
    }

    class VH(val b: ItemKalendarzDzienBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(cell: KalendarzCell, wybrany: String?) {
            // Day 0 is an empty filler tile; blanking it and hiding its dots clears whatever a
            // recycled day view showed before.
            if (cell.dzien == 0) {
                b.numerDnia.text = ""
                b.root.setBackgroundColor(0xFF0F172A.toInt())
                listOf(b.dot1, b.dot2, b.dot3).forEach { it.visibility = View.INVISIBLE }
                return
            }
            b.numerDnia.text = cell.dzien.toString()
            val isWybrany = cell.data == wybrany
            // Today's color wins over selection, so a selected cell that is also today gets the
            // today background.
            b.root.setBackgroundColor(
                when {
                    cell.dzisiaj -> 0xFF1D4ED8.toInt()
                    isWybrany -> 0xFF334155.toInt()
                    else -> 0xFF0F172A.toInt()
                }
            )
            b.numerDnia.setTextColor(if (cell.dzisiaj) Color.WHITE else 0xFFE2E8F0.toInt())

            val dots = listOf(b.dot1, b.dot2, b.dot3)
            // Only three dots exist: with two events dot1 and dot2 show and dot3 is hidden, and a
            // fourth event is not drawn.
            dots.forEachIndexed { i, dot ->
                if (i < cell.zdarzenia.size) {
                    dot.visibility = View.VISIBLE
                    val kolor = try {
                        // A null color falls back to the default string, and a malformed one
                        // throws and ends on the same default.
                        Color.parseColor(cell.zdarzenia[i].priorytetKolor ?: "#60A5FA")
                    } catch (e: Exception) {
                        0xFF60A5FA.toInt()
                    }
                    val bg = dot.background
                    if (bg is GradientDrawable) bg.setColor(kolor) else dot.setBackgroundColor(kolor)
                } else {
                    dot.visibility = View.INVISIBLE
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val b = ItemKalendarzDzienBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(b)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val cell = komorki[position]
        holder.bind(cell, wybranyDzien)
        // Filler cells get null, which clears a listener left by an earlier bind of this recycled
        // view.
        holder.b.root.setOnClickListener(
            if (cell.dzien > 0) View.OnClickListener { onClick?.invoke(cell) } else null
        )
    }

    override fun getItemCount() = komorki.size
}
