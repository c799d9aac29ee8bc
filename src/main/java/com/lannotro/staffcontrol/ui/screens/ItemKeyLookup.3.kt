package com.lannotro.staffcontrol.ui.screens

class ItemKeyLookup(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Any?, Any?> {
    /**
     * The index arrives boxed. Null or a non-Number throws, and fractions are truncated.
     */
    override operator fun invoke(p1: Any?): Any? = invoke((p1 as Number).toInt())

    operator fun invoke(index: Int): Any? = key(items[index])
}
