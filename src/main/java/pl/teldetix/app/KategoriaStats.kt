/*
 * Holds a category's name, optional color and count as one value.
 */
package pl.teldetix.app

data class KategoriaStats(val nazwa: String, val kolor: String?, val liczba: Int)
