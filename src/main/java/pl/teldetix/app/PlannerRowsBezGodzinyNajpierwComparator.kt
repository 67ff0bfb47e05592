package pl.teldetix.app

/**
 * An empty string sorts before any time, so untimed events go first.
 */
class PlannerRowsBezGodzinyNajpierwComparator : Comparator<Wydarzenie> {
    // wydarzenia bez godziny na początku
    override fun compare(a: Wydarzenie, b: Wydarzenie): Int =
        compareValues(a.godzinaStart ?: "", b.godzinaStart ?: "")
}
