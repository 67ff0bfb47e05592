/*
 * Groups Wydarzenie items with a hasMore flag and optional PlannerConfig.
 */
package pl.teldetix.app

data class ListaWydarzen(
    val lista: List<Wydarzenie>,
    val hasMore: Boolean = false,
    val plannerConfig: PlannerConfig? = null
)
