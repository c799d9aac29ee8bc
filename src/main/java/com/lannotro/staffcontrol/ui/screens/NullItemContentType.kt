package com.lannotro.staffcontrol.ui.screens

// Default content type: no item gets one.
internal object NullItemContentType : (Any?) -> Nothing? {
    /**
     * The Nothing? return type lets this yield null and nothing else.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
