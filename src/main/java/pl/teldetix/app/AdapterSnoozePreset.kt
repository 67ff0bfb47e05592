/*
 * Lists snooze presets as rows with a name, a short description, and edit and delete buttons that
 * report back through onEdytuj and onUsun. ustawDane copies the given list and redraws every row.
 */
package pl.teldetix.app

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pl.teldetix.app.databinding.ItemSnoozePresetBinding

class AdapterSnoozePreset : RecyclerView.Adapter<AdapterSnoozePreset.VH>() {

    var dane: MutableList<SnoozePreset> = mutableListOf()
    var onEdytuj: ((SnoozePreset, Int) -> Unit)? = null
    var onUsun: ((Int) -> Unit)? = null

    class VH(val b: ItemSnoozePresetBinding) : RecyclerView.ViewHolder(b.root)

    fun ustawDane(nowe: List<SnoozePreset>) {
        dane = nowe.toMutableList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val b = ItemSnoozePresetBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(b)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val p = dane[position]
        holder.b.nazwa.text = p.nazwa
        // Any typ other than "minuty" is shown as days plus an hour: dni 1 with godzina "08:00"
        // gives "za 1 dzień o 08:00", while dni 3 uses "dni".
        holder.b.opis.text = if (p.typ == "minuty") {
            "${p.minuty} min"
        } else {
            val d = p.dni
            "za $d ${if (d == 1) "dzień" else "dni"} o ${p.godzina}"
        }
        // Both callbacks get the position captured at this bind, not one looked up at click time.
        holder.b.btnEdytuj.setOnClickListener { onEdytuj?.invoke(p, position) }
        holder.b.btnUsun.setOnClickListener { onUsun?.invoke(position) }
    }

    override fun getItemCount() = dane.size
}
