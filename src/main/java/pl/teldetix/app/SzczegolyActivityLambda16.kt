package pl.teldetix.app

import android.view.View
import android.widget.LinearLayout

import com.google.android.material.button.MaterialButton

/**
 * Bundles the list, index, container, activity and button so onLambda16Click receives them with
 * the clicked view.
 */
class SzczegolyActivityLambda16(
    val lista: List<*>,
    val indeks: Int,
    val kontener: LinearLayout,
    val aktywnosc: SzczegolyActivity,
    val przycisk: MaterialButton,
) : View.OnClickListener {
    override fun onClick(view: View) {
        SzczegolyActivity.onLambda16Click(this.lista, this.indeks, this.kontener, this.aktywnosc, this.przycisk, view)
    }
}
