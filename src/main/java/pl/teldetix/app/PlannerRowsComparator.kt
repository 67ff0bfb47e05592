package pl.teldetix.app

/**
 * "99:99" sorts after every zero-padded HH:mm, so untimed events go last.
 */
class PlannerRowsComparator : Comparator<Wydarzenie> {
    // wydarzenia bez godziny na końcu
    override fun compare(a: Wydarzenie, b: Wydarzenie): Int =
        compareValues(a.godzinaStart ?: "99:99", b.godzinaStart ?: "99:99")
}
