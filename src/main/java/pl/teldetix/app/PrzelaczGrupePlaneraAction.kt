/*
 * Saves to the server whether a planner group is collapsed. "noc" uses the night key, and any
 * other group uses the evening key.
 */
package pl.teldetix.app

class PrzelaczGrupePlaneraAction(
    private val grupa: String,
    private val activity: MainActivity,
) {
    suspend fun run() {
        val klucz = if (grupa == "noc") "planner_zwinieta_noc" else "planner_zwiniety_wieczor"
        val wartosc = if (activity.czyGrupaPlaneraZwinieta(grupa)) "1" else "0"
        ApiKlient.zapiszUstawienieSerwer(activity, klucz, wartosc)
    }
}
