package com.lannotro.staffcontrol.ui.screens

/** 取代 `contentType = { null }` 的具名類別。 */
internal object NullContentTypeLambda : (Any?) -> Any? {
    /**
     * Ignores the item and returns null, so every row shares one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
