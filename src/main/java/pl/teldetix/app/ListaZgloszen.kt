/*
 * Pairs a list of Zgloszenie items with the czyAdmin flag.
 */
package pl.teldetix.app

data class ListaZgloszen(val lista: List<Zgloszenie>, val czyAdmin: Boolean)
