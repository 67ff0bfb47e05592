package pl.teldetix.app

import android.view.View
import android.widget.LinearLayout

import com.google.android.material.button.MaterialButton

/**
 * ✕ beside a date in the irregular-dates dialog: hands the list, index, container, activity and
 * button to usunDate with the clicked view.
 */
class SzczegolyActivityUsunDate(
    val lista: MutableList<Pair<String, String>>,
    val indeks: Int,
    val kontener: LinearLayout,
    val aktywnosc: SzczegolyActivity,
    val przycisk: MaterialButton,
) : View.OnClickListener {
    override fun onClick(view: View) {
        SzczegolyActivity.usunDate(this.lista, this.indeks, this.kontener, this.aktywnosc, this.przycisk, view)
    }
}
