/*
 * Pairs a unit name with a count, giving a repetition rule.
 */
package pl.teldetix.app

data class ReguleRegularnosci(
    val jednostka: String,
    val liczba: Int
)
