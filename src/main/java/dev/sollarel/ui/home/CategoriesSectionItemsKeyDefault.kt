package dev.sollarel.ui.home

/** Default per-item lambda that yields no value for any item. */
object CategoriesSectionItemsKeyDefault : (Any?) -> Nothing? {
    /**
     * The argument is ignored; every item maps to null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
