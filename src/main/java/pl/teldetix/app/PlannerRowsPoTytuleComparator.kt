/*
 * Adds a case-insensitive title tie-break to another comparator. With
 * PlannerRowsBezGodzinyNajpierwComparator as first, events sort by start time with untimed ones
 * first, then by title.
 */
package pl.teldetix.app

import java.util.Locale

class PlannerRowsPoTytuleComparator(
    private val first: Comparator<Wydarzenie>,
) : Comparator<Wydarzenie> {
    /**
     * Titles break ties, lowercased with Locale.ROOT so order ignores case and device language.
     */
    override fun compare(a: Wydarzenie, b: Wydarzenie): Int {
        val previous = first.compare(a, b)
        if (previous != 0) return previous
        return compareValues(a.tytul.lowercase(Locale.ROOT), b.tytul.lowercase(Locale.ROOT))
    }
}
